/*
 * Base for play-card responses; it adds loadType and needLocate, which carry no @Expose mark.
 */
package com.belvilor.android.general_child.content;

import unnamed.BaseContent;

public abstract class AbstractPlayCardContent extends BaseContent {

	public int loadType;

	public boolean needLocate;
}
