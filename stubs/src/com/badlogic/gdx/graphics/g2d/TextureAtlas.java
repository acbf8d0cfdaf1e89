package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;

/**
 * Stands in for libGDX's TextureAtlas (com.badlogic.gdx.graphics.g2d.TextureAtlas). Without GL no
 * texture is loaded and nothing draws a region, so the .atlas file is not read.
 */
public class TextureAtlas {

	public TextureAtlas(FileHandle packFile) {
	}

	public void dispose() {
	}
}
