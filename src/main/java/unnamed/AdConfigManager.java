/*
 * Holds the process's ad configuration in one shared instance and answers splash-screen questions
 * from it. fetchAdConfig starts a background task only when ads are enabled, and the config
 * arrives through setAdConfigContent. isSplashRequestNeeded can also restore the config from the
 * JSON kept in preferences. Every splash getter reads only the in-memory copy and falls back to a
 * default when that copy, its adConfig or its splash part is null, so isSplashRequestNeeded should
 * run first whenever the in-memory copy may be empty.
 */
package unnamed;

import com.belvilor.android.general_child.ad.model.WaquAdvertisement;
import com.belvilor.android.general_child.content.BaseAdConfigContent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdConfigManager {

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static AdConfigManager instance;
	
	private BaseAdConfigContent adConfigContent;

	public static synchronized AdConfigManager getInstance() {
		if (instance == null) {
			instance = new AdConfigManager();
		}
		return instance;
	}

	public void fetchAdConfig(boolean force) {
		if (AppConfig.adEnabled) {
			AdConfigTask adConfigTask = new AdConfigTask(force);
			adConfigTask.start();
		}
	}
	
	public void setAdConfigContent(BaseAdConfigContent content) {
		this.adConfigContent = content;
	}
	
	public BaseAdConfigContent getAdConfigContent() {
		return this.adConfigContent;
	}
	
	public void clearAdConfigContent() {
		this.adConfigContent = null;
	}
	
	/**
	 * 是否需要请求闪屏广告
	 * @return
	 */
	public boolean isSplashRequestNeeded() {
		String value = PrefUtils.getString("ad_controller_response","");
		BaseAdConfigContent adConfigContent = getAdConfigContent();
		// With nothing in memory and nothing stored, the splash is requested so that a config can
		// be obtained.
		if ((adConfigContent == null) && StringUtils.isEmpty(value)) {
			return true;
		}
		if (adConfigContent == null && !StringUtils.isEmpty(value)) {
			// A stored response is parsed and cached in memory, so later getters see it without
			// reading preferences. A null parse result again means request.
			adConfigContent = JsonUtils.fromJson(value, BaseAdConfigContent.class);
			if (adConfigContent == null) {
				return true;
			}
			setAdConfigContent(adConfigContent);
			if (adConfigContent.adConfig == null) {
				return true;
			}
			return adConfigContent.adConfig.splash != null;
		}
		// A config with no adConfig still requests; otherwise the answer is whether a splash entry
		// is present.
		if (adConfigContent.adConfig == null) {
			return true;
		}
		return adConfigContent.adConfig.splash != null;
	}
	/**
	 * 是否为自有闪屏广告
	 * @return
	 */
	public boolean isOwnSplashSource() {
		BaseAdConfigContent adConfigContent = getAdConfigContent();
		if ((adConfigContent!=null) && (adConfigContent.adConfig!=null) && (adConfigContent.adConfig.splash!=null)) {
			return "waqu".equals(adConfigContent.adConfig.splash.source);
		}
		return false;
	}
	/**
	 * 获取闪屏广告配置
	 * @return
	 */
	public BaseAdConfigContent.Splash getSplashConfig() {
		BaseAdConfigContent adConfigContent = getAdConfigContent();
		if ((adConfigContent!=null) && (adConfigContent.adConfig!=null) && (adConfigContent.adConfig.splash!=null)) {
			return adConfigContent.adConfig.splash;
		}
		return null;
	}
	/**
	 * 获取闪屏广告id
	 * @return
	 */
	public String getSplashAdId() {
		BaseAdConfigContent adConfigContent = getAdConfigContent();
		// Default id, used when no config or adConfig is loaded or when the splash entry has an
		// empty adId. A present adConfig with no splash entry yields "" instead.
		String adId = "2353076";
		if ((adConfigContent!=null) && (adConfigContent.adConfig!=null)) {
			if (adConfigContent.adConfig.splash!=null) {
				if (!StringUtils.isEmpty(adConfigContent.adConfig.splash.adId)) {
					adId = adConfigContent.adConfig.splash.adId;
				}
			} else {
				adId = "";
			}
		}
		return adId;
	}
	/**
	 * 是否可以跳过闪屏广告
	 * @return
	 */
	public boolean isSplashSkippable() {
		BaseAdConfigContent adConfigContent = getAdConfigContent();
		if ((adConfigContent!=null) && (adConfigContent.adConfig!=null) && (adConfigContent.adConfig.splash!=null)) {
			return adConfigContent.adConfig.splash.skip;
		}
		return false;
	}
	/**
	 * 获取闪屏广告倒计时
	 * @return
	 */
	public int getSplashDuration() {
		BaseAdConfigContent adConfigContent = getAdConfigContent();
		if ((adConfigContent!=null) && (adConfigContent.adConfig!=null) && (adConfigContent.adConfig.splash!=null)) {
			return adConfigContent.adConfig.splash.duration;
		}
		// Countdown used when no splash config is loaded.
		return 5;
	}
	/**
	 * 处理广告参数
	 * @param buf
	 * @return
	 */
	public String sanitizeAdParam(String buf) {
		String value = "";
		if (StringUtils.isEmpty(buf)) {
			return value;
		}
		try {
			// After trimming, each of ; , # ! ~ : | becomes an underscore, e.g. " a;b|c " gives
			// "a_b_c". Null or empty input gives "".
			String regex="[\\;\\,\\#\\!\\~\\:\\|]";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(buf.trim());
			value = m.replaceAll("\\_");
		} catch (Exception e) {
			LogUtils.error(e);
			// Any failure yields "" rather than the raw input.
			value = "";
		}
		return value;
	}
	/**
	 * 解析广告业务数据
	 * @param data 业务数据
	 * @return
	 */
	public static WaquAdvertisement parseAdvertisement(String data) {
		return JsonUtils.fromJson(data, WaquAdvertisement.class);
	}
}
