/*
 * Gson response carrying a success flag and a single TravelPhoto card.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.general_child.travel.model.TravelPhoto;

import unnamed.BaseContent;

public class TravelContent extends BaseContent {
	@Expose
	public boolean success;
	@Expose
	public TravelPhoto xiaoWaCard;

}
