// Stand-in for libGDX's AndroidGraphics (com.badlogic.gdx.backends.android, the Android backend as
// this app uses it; see AndroidApplication): it only holds the host's view. There is no GL surface.
package com.badlogic.gdx.backends.android;

import android.view.View;

public class AndroidGraphics {

	private final View view;

	AndroidGraphics(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
