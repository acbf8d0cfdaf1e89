package com.badlogic.gdx.files;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for libGDX's FileHandle (com.badlogic.gdx.files.FileHandle): a file on storage
 * (java.io.File) or an entry of the app's assets.
 */
public class FileHandle {
	private final File file;
	private final String assetPath;
	private final AssetManager assets;

	public FileHandle(File file) {
		this.file = file;
		this.assetPath = null;
		this.assets = null;
	}

	public FileHandle(String assetPath, AssetManager assets) {
		this.file = null;
		this.assetPath = assetPath;
		this.assets = assets;
	}

	public String path() {
		return file != null ? file.getPath() : assetPath;
	}

	public File file() {
		return file;
	}

	public boolean exists() {
		if (file != null) {
			return file.exists();
		}
		try {
			assets.open(assetPath).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public InputStream read() throws IOException {
		return file != null ? new FileInputStream(file) : assets.open(assetPath);
	}

	public AssetFileDescriptor openAssetFd() throws IOException {
		return assets.openFd(assetPath);
	}

	public String readString() throws IOException {
		InputStream in = read();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	@Override
	public String toString() {
		return path();
	}
}
