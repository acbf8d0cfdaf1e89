/*
 * Describes one question picture with Gson-exposed fields and handles its pre-download and cache
 * check. GIFs are downloaded by GifDownloader into the gif folder; other pictures go through
 * AvatarLoader with no listener.
 */
package com.belvilor.android.general_child.game.model;

import com.google.gson.annotations.Expose;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;

import unnamed.ApkInstaller;
import unnamed.AvatarLoader;
import unnamed.GifDownloader;
import unnamed.StringUtils;

public class XiaowaPhoto implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public String picId;
	@Expose
	public String picAddress;
	@Expose
	public boolean isGif;
	@Expose
	public double widthHeightRat;
	
	public void preDownloadPic() {
		if(StringUtils.isNotEmpty(picAddress)) {
			if(isGif) {
				GifDownloader.getInstance().download(picAddress, ApkInstaller.getGifDir(), null);
			}else {
				AvatarLoader.load(picAddress, (ImageLoadingListener) null);
			}
		}
	}
	
	//已经缓存过照片图片
	public boolean isUseGifCache(String path) {
		// A non-GIF picture never counts as a cache hit; otherwise the given name is compared with
		// the file name GifDownloader.buildFile derives from picAddress.
		if(StringUtils.isEmpty(path) || !isGif) {
			return false;
		}
		
		if(StringUtils.isNotEmpty(picAddress)) {
			String urlFileName = GifDownloader.getInstance().buildFile(true, picAddress, ApkInstaller.getGifDir()).getName();
			return path.equals(urlFileName);
		}
		
		return false;
	}

}
