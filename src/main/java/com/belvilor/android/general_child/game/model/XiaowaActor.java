/*
 * Drives one Spine character on screen. creat(type) picks a clip id for the show type, releases
 * the previous atlas and tracks, loads atlas and skeleton from bundled assets or the external
 * action folder, places and scales them, and starts the animation and its sound. render() advances
 * the animation by the frame delta; for one-shot clips this fires complete(), and gameComplete()
 * calls creat again to move to the next type. mShowType, mPreShowType and the mSrcIds queue tie
 * these calls together: the type shown before an action clip is restored afterwards, and question
 * clips are taken from the queue one by one.
 */
package com.belvilor.android.general_child.game.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.game.activities.BaseGameActivity;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ActionConfigReader;
import unnamed.ApkInstaller;
import unnamed.AppBootstrap;
import unnamed.GameActorController;
import unnamed.LogUtils;
import unnamed.ScreenUtils;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class XiaowaActor implements AnimationState.AnimationStateListener {
	public static final String TYPE_HUNGRY = "type_hungry";
	public static final String TYPE_EAT = "type_eat";
	//动画类型
	public static final String TYPE_PLAY = "type_play";
	public static final String TYPE_SIKAO = "type_sikao";
	public static final String TYPE_BUKAIXIN = "type_bukaixin";
	public static final String TYPE_BUGANJING = "type_buganjing";
	public static final String TYPE_DEFAULT = "type_default";
	public static final String TYPE_DIANJI = "type_dianji";
	public static final String  TYPE_WASH = "type_wash";

	//答题类型
	public static final String TYPE_READ_QUESTION = "type_read_question";

	public static final String TYPE_ANSWER_RIGHT = "type_answer_right";
	public static final String TYPE_ANSWER_WRONG = "type_answer_wrong";

	
	public static final String SHOW_DEFAULT_HUNGRY = "er_001";
	public static final String SHOW_DEFAULT_EAT = "chi_001";
	public static final String SHOW_DEFAULT_PLAY = "wanshua_001";
	public static final String SHOW_DEFAULT_SIKAO = "sikao_001";
	public static final String SHOW_DEFAULT_BUKAIXIN = "bukaixin_001";
	public static final String SHOW_DEFAULT_BUGANJING = "buganjing_001";
	public static final String SHOW_DEFAULT_WASH = "xizao_001";
	public static final String SHOW_DEFAULT_DAIJI = "daiji_001";
	public static final String SHOW_DEFAULT_ANSWER_RIGHT = "dadui_001";



	public static final String DEFAULT_PRE_HUANGRY = "er_";
	public static final String DEFAULT_PRE_EAT = "chi_";
	public static final String DEFAULT_PRE_PLAY = "wanshua_";
	public static final String DEFAULT_PRE_SIKAO = "sikao_";
	public static final String DEFAULT_PRE_BUKAIXIN = "bukaixin_";
	public static final String DEFAULT_PRE_BUGANJING = "buganjing_";
	public static final String DEFAULT_PRE_DIANJI = "dianji_";
	public static final String DEFAULT_PRE_WASH = "xizao_";
	


	/**默认题目时间**/
	private int mQuestionTime = 7;

	/**拥有的动画集合**/
	public List<String> mSrcIds;
	/**播放id**/
	public String mSrcId;

	/**
	 * Rebuilt by each creat call; render reads this field again after the animation update, so a
	 * creat fired from complete() takes effect in the same render.
	 */
	public Skeleton mSkeleton;

	/**
	 * True while creat runs, from choosing the clip until the new skeleton is built.
	 */
	public boolean isPreparing;

	private AnimationState mAnimationState;
	private AnimationStateData mAnimationStateData;
	private TextureAtlas mAtlas;

	/**
	 * Pixel position of the skeleton; setActionGame overwrites it from dp values, and render
	 * applies it again after every world transform update.
	 */
	public int positionX = 480;
	public int positionY = 180;
	private float mScaleRate = 0.52f;

	/**
	 * Type to return to after a TYPE_EAT, TYPE_PLAY or TYPE_WASH clip; savePreType copies it from
	 * the type that was showing before.
	 */
	public String mPreShowType = TYPE_DEFAULT;
	public String mShowType = TYPE_DEFAULT;

	/**
	 * Current clip sound; playSound replaces it, and stopSound stops and disposes it but keeps the
	 * reference.
	 */
	public Music sound;

	private BaseGameActivity mActivity;

	private GameActorController mGameShow;

	public XiaowaActor(BaseGameActivity activity, GameActorController gameShow) {
		this.mActivity = activity;
		this.mGameShow = gameShow;
		setScaleRate();
	}

	/**
	 * Order matters: savePreType must see the old mShowType, the clip id is chosen before
	 * clearData releases the previous atlas and tracks, and setSkeleton then loads the new clip.
	 */
	public void creat(String type) {
		isPreparing = true;

		savePreType(type);
		this.mShowType = type;

		this.mSrcId = getSrcId();
		clearData();
		setSkeleton();

		isPreparing = false;
	}

	/**
	 * Runs before mShowType changes, so isActionType here tests the outgoing type. Starting an
	 * action from a non-action type remembers that type; a second action in a row keeps the first
	 * remembered type.
	 */
	private void savePreType(String type) {
		if((XiaowaActor.TYPE_EAT.equals(type) || XiaowaActor.TYPE_PLAY.equals(type) || XiaowaActor.TYPE_WASH.equals(type)) 
				&& !isActionType()) {
			//记住上一状态
			this.mPreShowType = this.mShowType;
		}
		
		// For TYPE_READ_QUESTION the previous type is remembered only while the queue is empty, so
		// only on the first clip and not when gameComplete replays the next queued clip.
		if(XiaowaActor.TYPE_READ_QUESTION.equals(type)) {
			if(StringUtils.isNotEmpty(this.mShowType) && !isActionType() && ToastUtils.isEmpty(mSrcIds)) {
				//记住上一状态
				this.mPreShowType = this.mShowType;
			}
		}else {
			// Every type except TYPE_ANSWER_WRONG drops the pending question queue, so the next
			// question builds a fresh list.
			if(!XiaowaActor.TYPE_ANSWER_WRONG.equals(type) && mSrcIds != null) {
				mSrcIds.clear();
			}
		}
	}

	public void setQuestionTime(int questionTime) {
		this.mQuestionTime = questionTime;
	}

	private void setSkeleton() {
		setActionGame();
	}


	/**
	 * Most types draw a random clip for their prefix, the question types use the queue,
	 * TYPE_ANSWER_RIGHT has a fixed id, and any other type, TYPE_DEFAULT included, gets
	 * SHOW_DEFAULT_DAIJI.
	 */
	private String getSrcId() {
		if(TYPE_EAT.equals(mShowType)) {
			return getActionSrc(DEFAULT_PRE_EAT);
		}else if(TYPE_WASH.equals(mShowType)) {
			return getActionSrc(DEFAULT_PRE_WASH);
		}else if(TYPE_PLAY.equals(mShowType)) {
			return getActionSrc(DEFAULT_PRE_PLAY);
		}else if(TYPE_READ_QUESTION.equals(mShowType) || TYPE_ANSWER_WRONG.equals(mShowType)) {
			return getReadQuestionSrc();
		}else if(TYPE_HUNGRY.equals(mShowType)) {
			return getActionSrc(DEFAULT_PRE_HUANGRY);
		}else if(TYPE_BUKAIXIN.equals(mShowType)) {
			return getActionSrc(DEFAULT_PRE_BUKAIXIN);
		}else if(TYPE_BUGANJING.equals(mShowType)) {
			return getActionSrc(DEFAULT_PRE_BUGANJING);
		}else if(TYPE_SIKAO.equals(mShowType)) {
			return getActionSrc(DEFAULT_PRE_SIKAO);
		}else if(TYPE_DIANJI.equals(mShowType)) {
			return getActionSrc(DEFAULT_PRE_DIANJI);
		}
		else if(TYPE_ANSWER_RIGHT.equals(mShowType)) {
			return SHOW_DEFAULT_ANSWER_RIGHT;
		}
		
		return SHOW_DEFAULT_DAIJI;
	}

	/**
	 * Candidates are the bundled prefix + 001 clip plus every folder under the root action folder
	 * whose name starts with the prefix, shuffled so the first one is a random pick. For example
	 * prefix chi_ with folders chi_002 and chi_003 gives three candidates; if chi_003 comes first
	 * but ActionConfigReader reports it incomplete, chi_001 is used.
	 */
	private String getActionSrc(String showType) {
		File srcFile = new File(ApkInstaller.getRootDir() + "action");
		List<String> srcSet = new ArrayList<String>();
		String defaultSrc = showType + "001";
		// TYPE_DIANJI adds no bundled 001 candidate, so it uses a downloaded clip when one matches
		// and falls back to dianji_001 only when the list stays empty.
		if(!TYPE_DIANJI.equals(mShowType)) {
			srcSet.add(defaultSrc);
		}
		if (srcFile.exists() && srcFile.isDirectory()) {
			for (String cacheResName : srcFile.list()) {
				if (cacheResName.startsWith(showType)) {
					srcSet.add(cacheResName);
				}
				Collections.shuffle(srcSet);
			}
		}

		String realShowSrc = null;
		if(srcSet.size() == 0) {
			realShowSrc = defaultSrc;
		} else {
			realShowSrc = srcSet.get(0);
		}

		if(!defaultSrc.equals(realShowSrc) && !ActionConfigReader.isActionComplete("action", realShowSrc)) {
			realShowSrc = defaultSrc;
		}

		return realShowSrc;
	}

	/**
	 * Builds the queue by splitting mQuestionTime into parts of five: one duihua_005 per full five
	 * and duihua_00N for the remainder, so the default 7 gives duihua_005 then duihua_002. Later
	 * calls return the head of the existing queue, and gameComplete removes each clip once it
	 * finishes. A time of zero or less plays duihua_002 once without queueing it.
	 */
	private String getReadQuestionSrc() {
		String realShowSrc = null;
		if(mSrcIds == null) {
			mSrcIds = new ArrayList<String>();
		}
		if(mSrcIds.size() > 0) {
			realShowSrc = mSrcIds.get(0);
		}else if(mQuestionTime > 0) {
			int circleCount = mQuestionTime / 5;
			for (int i = 0; i < circleCount; i++) {
				mSrcIds.add("duihua_005");
			}
			int lastCount = mQuestionTime % 5;
			if(lastCount > 0) {
				mSrcIds.add("duihua_00" + lastCount);
			}
			realShowSrc = mSrcIds.get(0);
		}else {
			realShowSrc = "duihua_002";
		}

		return realShowSrc;
	}

	/**
	 * True for TYPE_DEFAULT, the action types and the status types; false for the question types
	 * and TYPE_DIANJI.
	 */
	public boolean isRefereshId() {
		return isDefaultType() || isActionType() ||isStatusType();
	}

	public boolean isDefaultType() {
		return TYPE_DEFAULT.equals(mShowType);
	}

	private boolean isActionType() {
		return TYPE_EAT.equals(mShowType) || TYPE_PLAY.equals(mShowType) ||TYPE_WASH.equals(mShowType);
	}
	
	private boolean isActionQuestion() {
		return TYPE_READ_QUESTION.equals(mShowType) || TYPE_ANSWER_WRONG.equals(mShowType) || TYPE_ANSWER_RIGHT.equals(mShowType);
	}
	
	private boolean isStatusType() {
		return TYPE_SIKAO.equals(mShowType) || TYPE_HUNGRY.equals(mShowType) || TYPE_BUKAIXIN.equals(mShowType) || TYPE_BUGANJING.equals(mShowType);
	}

	private void setScaleRate() {
		// Scale follows the shorter screen side minus 106 dp; for example a difference of 762 px
		// gives 762 * 360 / 525 * 0.57 / 543, about 0.55.
		mScaleRate = (ScreenUtils.getMinSide(mActivity) - ScreenUtils.dpToPx(mActivity, 106)) * 360/525 * 0.57f/543;
	}

	/**
	 * 设置动画内容
	 */
	private void setActionGame() {
		try {
			mAtlas = new TextureAtlas(getAtlasFileHandle());
			SkeletonJson skeletonLoader = new SkeletonJson(mAtlas);
			// While audio is playing the character is drawn 15% larger and moved to 90 dp, 30 dp;
			// otherwise only y is set, to 57 dp, and x keeps its current value.
			skeletonLoader.setScale(mActivity.isAudioPlaying() ? mScaleRate * 1.15f : mScaleRate);
			SkeletonData skeletonData = skeletonLoader.readSkeletonData(getSkeletonFileHandle());

			if(mActivity.isAudioPlaying()){
				positionX = AppBootstrap.dpToPx(WaquApplication.getInstance(), 90);
				positionY = AppBootstrap.dpToPx(WaquApplication.getInstance(), 30);
			}else{
				positionY = AppBootstrap.dpToPx(WaquApplication.getInstance(), 57);
			}
			mSkeleton = new Skeleton(skeletonData);
			//外部写死,设置角色位置
			mSkeleton.setPosition(positionX, positionY);

			mAnimationStateData = new AnimationStateData(skeletonData);

			mAnimationState = new AnimationState(mAnimationStateData);


			setSpineSound(); //加载声音
			// Status and default clips loop; all others play once and register this object as
			// listener, so complete() can pass on to the next type.
			String name = getAnamationName();
			if (StringUtils.isNotEmpty(name)) {
				//循环
				mAnimationState.setAnimation(0, name, isLoopAnimation());
				//播放完毕
				if(!isLoopAnimation()) {
					mAnimationState.setListener(this);
				}
			}
		} catch (Exception e) {
			// Any failure loading the atlas, skeleton or animation falls back to the default type,
			// unless the default itself failed.
			LogUtils.log(e);
			if (!isDefaultType()) {
				creat(TYPE_DEFAULT);
			}
		}
	}

	private boolean isLoopAnimation() {
		return isStatusType() || isDefaultType();
	}

	/**
	 * External action folder for TYPE_DIANJI (TYPE_DIANJI ending with mShowType) and for ids not
	 * ending in _001 outside the question types; bundled assets otherwise. For example chi_002
	 * loads externally, while chi_001 and duihua_002 load from assets.
	 */
	private boolean isSdcardResource() {
		return TYPE_DIANJI.endsWith(mShowType) || !this.mSrcId.endsWith("_001") && !isActionQuestion();
	}

	/**
	 * External clips get their animation name from ActionConfigReader, bundled ones from the
	 * config.json inside the clip's asset folder.
	 */
	private String getAnamationName() {
		String name = null;
		if(isSdcardResource()) {
			name = ActionConfigReader.getActionName(mSrcId);
		}else {
			name = ActionConfigReader.readAssetName(mSrcId + File.separator + "config.json");
		}

		return name;
	}

	/**
	 * External clips resolve through ActionConfigReader.getActionDir; bundled ones sit at
	 * srcId/action/action.atlas, with action.json beside it for the skeleton.
	 */
	private FileHandle getAtlasFileHandle() {
		FileHandle atlasFileHandle = null;
		if(isSdcardResource()) {
			atlasFileHandle = Gdx.files.external(ActionConfigReader.getActionDir("action", mSrcId) + "action.atlas");
		}else {
			atlasFileHandle = Gdx.files.internal(mSrcId + File.separator + "action" + File.separator + "action.atlas");
		}

		return atlasFileHandle;
	}

	private FileHandle getSkeletonFileHandle() {
		FileHandle skeletonFileHandle = null;
		if(isSdcardResource()) {
			skeletonFileHandle = Gdx.files.external(ActionConfigReader.getActionDir("action", mSrcId) + "action.json");
		}else {
			skeletonFileHandle = Gdx.files.internal(mSrcId + File.separator + "action" + File.separator + "action.json");
		}
		
		return skeletonFileHandle;
	}
	
	public String mSoundUrl = "";
	/**
	 * Starts a new sound unless the same path is already playing, stopping and disposing the
	 * previous one first; isAudioName reads from external storage instead of bundled assets.
	 * Failures are logged and not passed on to the caller.
	 */
	private void playSound(String soundPath,boolean isAudioName) {
		try {
			if(!StringUtils.isEmpty(soundPath) && ( sound == null ||!soundPath.equals(mSoundUrl) || !sound.isPlaying())) {
				stopSound();
				mSoundUrl = soundPath;
				if(isAudioName) {
					sound = Gdx.audio.newMusic(Gdx.files.external(soundPath));
				}else {
					sound = Gdx.audio.newMusic(Gdx.files.internal(soundPath));
				}

				sound.play();
			}
		} catch (Exception e) {
			LogUtils.log(e);
		}
	}
	
	public void stopSound() {
		if(sound != null) {
			sound.stop();
			sound.dispose();
		}
	}

	/**
	 * TYPE_EAT, TYPE_WASH and TYPE_PLAY use the sound of their bundled 001 clip whichever clip was
	 * picked; TYPE_DIANJI plays action.mp3 from the picked clip's external folder only if that
	 * folder exists; other types start no sound here.
	 */
	private void setSpineSound() {
		try {
			String themeId = "";
			if(TYPE_EAT.equals(mShowType)) {
				themeId = "chi_001";
			}else if(TYPE_WASH.equals(mShowType)) {
				themeId = "xizao_001";
			}else if(TYPE_PLAY.equals(mShowType)) {
				themeId = "wanshua_001";
			}else if(TYPE_DIANJI.equals(mShowType)) {
				String srcId = mSrcId;
				if(StringUtils.isNotEmpty(srcId) && new File(ActionConfigReader.getActionDir("action", srcId)).exists()) {
					playSound(ActionConfigReader.getActionDir("action", srcId) + "action.mp3", true);
				}

				return;
			}
			
			if(StringUtils.isNotEmpty(themeId)) {
				playSound(themeId + File.separator + "action" + File.separator + "action.mp3", false);
			}
		} catch (Exception e) {
			LogUtils.log(e);
		}
    }
	
	/**
	 * creat does not call this; it plays the bundled sound of the current status type and does
	 * nothing for other types.
	 */
	public void playStatusSound() {
		boolean isStatus = isStatusType(); 

		try {
			if (isStatus) {
				String themeId = "";
				if(TYPE_HUNGRY.equals(mShowType)) {
					themeId = "er_001";
				}else if(TYPE_BUKAIXIN.equals(mShowType)) {
					themeId = "bukaixin_001";
				}else if(TYPE_BUGANJING.equals(mShowType)) {
					themeId = "buganjing_001";
				}else if(TYPE_SIKAO.equals(mShowType)) {
					themeId = "sikao_001";
				}
				
				if(StringUtils.isNotEmpty(themeId)) {
					playSound(themeId + File.separator + "action" + File.separator + "action.mp3", false);
				}
			}
		} catch (Exception e) {
			LogUtils.log(e);
		}
    }
	
	public void playNativeSound(String path) {
		try {
			playSound(path, false);
		} catch (Exception e) {
			LogUtils.log(e);
		}
	} 

	public Skeleton getSkeleton() {
		return mSkeleton;
	}

	/**
	 * Needs a completed creat, since mAnimationState and mSkeleton start as null. The update can
	 * fire complete(), which replaces both fields through creat, and the following lines read them
	 * again so they act on the new clip.
	 */
	public void render() {
		//内部会调用回调方法
		mAnimationState.update(Gdx.graphics.getDeltaTime());
		mAnimationState.apply(mSkeleton);
		mSkeleton.updateWorldTransform();
		//外部写死,设置角色位置
		mSkeleton.setPosition(positionX, positionY);
	}

	/**
	 * Releases the previous clip's tracks and atlas textures before a new clip is loaded.
	 */
	private void clearData() {
		if (mAnimationState != null) {
			mAnimationState.clearTracks();
		}

		if (mAtlas != null) {
			mAtlas.dispose();
		}
	}

	/**
	 * Releases the current clip's tracks and atlas together with the current sound.
	 */
	public void dispose() {
		clearData();
		if(sound != null) {
			sound.dispose();
		}
	}

	@Override
	public void complete(int trackIndex, int loopCount) {
		LogUtils.log("-------type = " + mShowType);
		gameComplete();
	}

	@Override
	public void start(int trackIndex) {

	}

	@Override
	public void end(int trackIndex) {

	}

	@Override
	public void event(int trackIndex, Event event) {

	}


	private void gameComplete(){
		if(isActionType()) {
			//吃，玩耍，洗澡动画播放完毕
			String preType = mPreShowType;
			// An action paired with its remembered type (TYPE_EAT after TYPE_HUNGRY, TYPE_WASH
			// after TYPE_BUGANJING, TYPE_PLAY after TYPE_BUKAIXIN) goes to TYPE_DEFAULT; TYPE_EAT
			// remembering TYPE_SIKAO goes back to TYPE_SIKAO.
			if((TYPE_EAT.equals(mShowType) && TYPE_HUNGRY.equals(preType)) 
					|| (TYPE_WASH.equals(mShowType) && TYPE_BUGANJING.equals(preType))
					|| (TYPE_PLAY.equals(mShowType) && TYPE_BUKAIXIN.equals(preType))) {
				preType = TYPE_DEFAULT;
			}
			creat(StringUtils.isNotEmpty(preType) ? preType : TYPE_DEFAULT);
		}else if(TYPE_ANSWER_RIGHT.equals(mShowType)) {
			// A remembered TYPE_SIKAO is reset so a later action clip does not restore it.
			if(TYPE_SIKAO.equals(mPreShowType)) {
				mPreShowType = TYPE_DEFAULT;
			}
			
			creat(TYPE_DEFAULT);
		}else if(TYPE_READ_QUESTION.equals(mShowType) || TYPE_ANSWER_WRONG.equals(mShowType)) {
			// Removes the first entry equal to the finished clip, then replays the same type for
			// the next queued clip or falls back to TYPE_DEFAULT once the queue is empty; a queue
			// of duihua_005, duihua_002 plays two clips.
			if(!ToastUtils.isEmpty(mSrcIds)) {
				mSrcIds.remove(mSrcId);
			}

			if(!ToastUtils.isEmpty(mSrcIds)) {
				creat(mShowType);
			}else {
				creat(TYPE_DEFAULT);
			}
		}else {
			creat(TYPE_DEFAULT);
		}

	}

}
