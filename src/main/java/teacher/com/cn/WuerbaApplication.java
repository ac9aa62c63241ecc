/*
 * Holds process-wide state for the app and sets up its SDKs when the process starts. onCreate
 * stores the singleton, configures the map SDK, the image loader and the saved-image path, fills
 * the emoticon table, registers the WeChat API, starts the chat helper and then configures push
 * notifications. Code that reaches this object through getInstance gets these ready only once
 * onCreate has run. Login credentials and the contact list are not held here; they are forwarded
 * to the shared ChatHXSDKHelper, and disk-backed settings go through AppConfig. A bitmap cache
 * keyed by URL lets screens share decoded images and recycle them explicitly.
 */
package teacher.com.cn;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnNotificationClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import teacher.com.cn.common.chat.ChatHXSDKHelper;
import teacher.com.cn.common.chat.User;
import teacher.com.cn.common.util.SharedPreferencesKeeper;
import teacher.com.cn.common.util.StringUtils;
import teacher.com.cn.company.TrendsListActivity;
import teacher.com.cn.user.activity.ChatActivity;

public class WuerbaApplication extends Application {

	/**
	 * 环信相关
	 */
	public static String currentUserNick = "";
	/**
	 * Static helper shared by every caller; the credential, contact and logout methods below all
	 * delegate to it, so onCreate must call onInit on it before they are used.
	 */
	public static ChatHXSDKHelper hxSDKHelper = new ChatHXSDKHelper();
	
	/**
	 * Assigned at the start of onCreate so the callbacks registered later in onCreate, such as the
	 * notification click listener, can build Intents from it.
	 */
	private static WuerbaApplication instance; // 单例
	private String saveImagePath; // 保存图片路径
	/**
	 * LinkedHashMap keeps insertion order, so iterating the faces yields them in the order
	 * initFaceMap adds them, with ":angry:" first and ":watermelon:" last.
	 */
	private Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();// 表情图片
	/**
	 * Keeps strong references until cleared; bitmaps are recycled only by the two
	 * clearTempPhotoCache methods.
	 */
	private Map<String, Bitmap> tempPhotoCache = new HashMap<String, Bitmap>();// 临时存储图片资源（不建议存储过多资源）
	private String cityId = "";
	private String cityName = "";	
	private String addressString = "";
	private boolean updatePos = false;//职位是否有变动（保存或删除后）
	private String msg = "";// 异地登录提示信息
	// 表情的数目
	public static final int NUM = 17;
	public static final int NUM_PAGE = 5;
	/**
	 * Equals the number of entries initFaceMap puts into mFaceMap (84).
	 */
	public static final int TOTAL_COUNT = 84;
	/**
	 * 微信分享
	 */
	public static IWXAPI api;

	/**
	 * 友盟推送
	 */
	private PushAgent mPushAgent;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// 百度地图
		SDKInitializer.initialize(this);
		// Runs before initFaceMap and the SDK setup, so the ImageLoader singleton and
		// saveImagePath are in place early in startup.
		init(); // 初始化数据
		initFaceMap(); // 初始化表情图片
		// The same id string is passed to createWXAPI and then to registerApp, so both calls refer
		// to one registration.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true); // 微信分享
		api.registerApp("YOUR_WX_APP_ID");

		/** 初始化环信SDK */
		hxSDKHelper.onInit(instance);
		/** 消息通知的点击事件 */
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// The chat SDK launches the returned Intent when its notification is tapped: ChatActivity
		// opens with the sender's id as "userid" and an empty "type".
		options.setOnNotificationClickListener(new OnNotificationClickListener() {

			@Override
			public Intent onNotificationClick(EMMessage message) {
				Intent intent = new Intent(instance, ChatActivity.class);
				intent.putExtra("userid", message.getFrom());
				intent.putExtra("type", "");
				return intent;
			}
		});
		/**
		 * 友盟 消息推送
		 * */
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(true);
		// 29: 推送提醒开关；1 开启声音/震动，2 关闭
		if ("1".equals(SharedPreferencesKeeper.readInfomation(instance, 29))) {
			// Vibrate and sound follow the same flag. Any value other than "1", null included
			// because equals is called on the literal, takes the else branch and turns both off.
			mPushAgent.setNotificationPlayVibrate(1);
			mPushAgent.setNotificationPlaySound(1);
		} else {
			mPushAgent.setNotificationPlayVibrate(2);
			mPushAgent.setNotificationPlaySound(2);
		}
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				// Posting to a Handler on the main looper makes the click tracking and the Toast
				// run on the UI thread, whichever thread delivered the message.
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Records the message as clicked before its custom payload text is shown.
						UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
						Toast.makeText(context, msg.custom, Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		mPushAgent.setMessageHandler(messageHandler);
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void openActivity(Context context, UMessage uMessage) {
				try {
					// The message's activity field is compared with two fully qualified class
					// names, and the matching screen is started with "um" set to true; any other
					// value opens nothing. FLAG_ACTIVITY_NEW_TASK is set because startActivity is
					// called on the Application rather than on an Activity.
					if ("teacher.com.cn.company.TrendsListActivity".equals(uMessage.activity)) {
						Intent intent = new Intent(context, TrendsListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("um", true);
						startActivity(intent);
					} else if ("teacher.com.cn.user.activity.TrendsListActivity".equals(uMessage.activity)) {
						Intent intent = new Intent(context, teacher.com.cn.user.activity.TrendsListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("um", true);
						startActivity(intent);
					}
				} catch (Exception e) {
					// The exception is printed and not rethrown, so it does not propagate into the
					// push agent's handler.
					e.printStackTrace();
				}
			}

			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				// A custom action only shows the message text and starts no screen.
				Toast.makeText(context, msg.text, Toast.LENGTH_SHORT).show();
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);

	}

	private void init() {
		// 初始化图片加载类
		try {
			// Builds the loader with default settings; if this throws, the error is printed and
			// startup continues without a configured loader.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext()).build();
			ImageLoader.getInstance().init(config);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设置保存图片的路径
		saveImagePath = getProperty("save_image_path");
		if (StringUtils.isEmpty(saveImagePath)) {
			setProperty("save_image_path", AppConfig.getSaveImagePath());
			saveImagePath = AppConfig.getSaveImagePath();
		}
	}

	/**
	 * 获取表情图片
	 * 
	 * @return
	 */
	public Map<String, Integer> getFaceMap() {
		// Returns null rather than an empty map, so callers must null-check. The map returned is
		// the live field and not a copy, so changes a caller makes show up for every later caller.
		return mFaceMap.isEmpty() ? null : mFaceMap;
	}

	/**
	 * 获取联系人列表
	 */
	public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	/**
	 * 设置联系人列表
	 */
	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	/**
	 * 获取WuerbaApplication对象
	 * 
	 * @return WuerbaApplication
	 */
	public static WuerbaApplication getInstance() {
		if (instance == null) {
			instance = new WuerbaApplication();
		}
		return instance;
	}

	/**
	 * 返回缓存的图片资源
	 * 
	 * @param url
	 * @return Bitmap
	 */
	public Bitmap getTempCachedPhoto(String url) {
		// Returns null for a URL that is not cached; otherwise it returns the shared cached bitmap
		// itself.
		return tempPhotoCache != null ? tempPhotoCache.get(url) : null;
	}

	/**
	 * 存储图片到缓存区
	 */
	public void putPhotoToTempCache(String url, Bitmap bmp) {
		if (tempPhotoCache == null) {
			tempPhotoCache = new HashMap<String, Bitmap>();
		}
		// Null or already-recycled bitmaps are ignored. Putting an existing URL replaces the old
		// bitmap in the map without recycling it.
		if (bmp != null && !bmp.isRecycled()) {
			tempPhotoCache.put(url, bmp);
		}
	}

	/**
	 * 清除缓存区资源
	 */
	public void clearTempPhotoCache() {
		// Every live bitmap is recycled before the map is cleared, so views still showing one must
		// stop using it. Clearing after the loop avoids changing the map while its key set is
		// being iterated.
		Set<String> keys = tempPhotoCache.keySet();
		Bitmap bmp = null;
		for (String key : keys) {
			bmp = tempPhotoCache.get(key);
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		tempPhotoCache.clear();
	}

	// ****************获取登录用户名、密码******************
	public String getUserName() {
		// The chat helper's id also serves as the app's login user name.
		return hxSDKHelper.getHXId();
	}

	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	// ****************设置用户名、密码******************
	/**
	 * 设置用户名
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * 退出登录,清空数据
	 */
	public void logout(EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}

	/**
	 * 设置密码
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * 删除某个临时缓存资源
	 */
	public void clearTempPhotoCache(String url) {
		// A null or empty URL does nothing. Otherwise the bitmap is recycled and then removed, and
		// an unknown URL just leaves the cache unchanged.
		if (url == null || "".equals(url)) {
			return;
		} else {
			Bitmap bmp = tempPhotoCache.get(url);
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			tempPhotoCache.remove(url);
		}
	}

	// 初始化表情对应表
	private void initFaceMap() {
		// Keys are colon-wrapped codes mapped to drawable ids. ":100:" maps to R.drawable.f100
		// because resource names must be valid Java identifiers, and an identifier cannot start
		// with a digit.
		mFaceMap.put(":angry:", R.drawable.angry);
		mFaceMap.put(":anguished:", R.drawable.anguished);
		mFaceMap.put(":astonished:", R.drawable.astonished);
		mFaceMap.put(":blush:", R.drawable.blush);
		mFaceMap.put(":cold_sweat:", R.drawable.cold_sweat);
		mFaceMap.put(":confounded:", R.drawable.confounded);
		mFaceMap.put(":confused:", R.drawable.confused);
		mFaceMap.put(":disappointed:", R.drawable.disappointed);
		mFaceMap.put(":disappointed_relieved:", R.drawable.disappointed_relieved);
		mFaceMap.put(":fearful:", R.drawable.fearful);
		mFaceMap.put(":flushed:", R.drawable.flushed);
		mFaceMap.put(":grin:", R.drawable.grin);
		mFaceMap.put(":grinning:", R.drawable.grinning);
		mFaceMap.put(":heart_eyes:", R.drawable.heart_eyes);
		mFaceMap.put(":hushed:", R.drawable.hushed);
		mFaceMap.put(":imp:", R.drawable.imp);
		mFaceMap.put(":innocent:", R.drawable.innocent);
		mFaceMap.put(":joy:", R.drawable.joy);
		mFaceMap.put(":kissing_heart:", R.drawable.kissing_heart);
		mFaceMap.put(":kissing_smiling_eyes:", R.drawable.kissing_smiling_eyes);
		mFaceMap.put(":laughing:", R.drawable.laughing);
		mFaceMap.put(":mask:", R.drawable.mask);
		mFaceMap.put(":pensive:", R.drawable.pensive);
		mFaceMap.put(":persevere:", R.drawable.persevere);
		mFaceMap.put(":rage:", R.drawable.rage);
		mFaceMap.put(":scream:", R.drawable.scream);
		mFaceMap.put(":sleeping:", R.drawable.sleeping);
		mFaceMap.put(":sleepy:", R.drawable.sleepy);
		mFaceMap.put(":smile:", R.drawable.smile);
		mFaceMap.put(":smiley:", R.drawable.smiley);
		mFaceMap.put(":smiling_imp:", R.drawable.smiling_imp);
		mFaceMap.put(":smirk:", R.drawable.smirk);
		mFaceMap.put(":sob:", R.drawable.sob);
		mFaceMap.put(":stuck_out_tongue:", R.drawable.stuck_out_tongue);
		mFaceMap.put(":stuck_out_tongue_closed_eyes:", R.drawable.stuck_out_tongue_closed_eyes);
		mFaceMap.put(":stuck_out_tongue_winking_eye:", R.drawable.stuck_out_tongue_winking_eye);
		mFaceMap.put(":sunglasses:", R.drawable.sunglasses);
		mFaceMap.put(":sweat:", R.drawable.sweat);
		mFaceMap.put(":sweat_smile:", R.drawable.sweat_smile);
		mFaceMap.put(":triumph:", R.drawable.triumph);
		mFaceMap.put(":unamused:", R.drawable.unamused);
		mFaceMap.put(":weary:", R.drawable.weary);
		mFaceMap.put(":wink:", R.drawable.wink);
		mFaceMap.put(":worried:", R.drawable.worried);
		mFaceMap.put(":yum:", R.drawable.yum);
		mFaceMap.put(":100:", R.drawable.f100);
		mFaceMap.put(":airplane:", R.drawable.airplane);
		mFaceMap.put(":ambulance:", R.drawable.ambulance);
		mFaceMap.put(":baby_chick:", R.drawable.baby_chick);
		mFaceMap.put(":beer:", R.drawable.beer);
		mFaceMap.put(":beers:", R.drawable.beers);
		mFaceMap.put(":bus:", R.drawable.bus);
		mFaceMap.put(":christmas_tree:", R.drawable.christmas_tree);
		mFaceMap.put(":clap:", R.drawable.clap);
		mFaceMap.put(":congratulations:", R.drawable.congratulations);
		mFaceMap.put(":crown:", R.drawable.crown);
		mFaceMap.put(":dolphin:", R.drawable.dolphin);
		mFaceMap.put(":gift_heart:", R.drawable.gift_heart);
		mFaceMap.put(":guitar:", R.drawable.guitar);
		mFaceMap.put(":icecream:", R.drawable.icecream);
		mFaceMap.put(":lollipop:", R.drawable.lollipop);
		mFaceMap.put(":mahjong:", R.drawable.mahjong);
		mFaceMap.put(":moneybag:", R.drawable.moneybag);
		mFaceMap.put(":muscle:", R.drawable.muscle);
		mFaceMap.put(":ok_hand:", R.drawable.ok_hand);
		mFaceMap.put(":pig:", R.drawable.pig);
		mFaceMap.put(":point_up:", R.drawable.point_up);
		mFaceMap.put(":police_car:", R.drawable.police_car);
		mFaceMap.put(":pray:", R.drawable.pray);
		mFaceMap.put(":punch:", R.drawable.punch);
		mFaceMap.put(":racehorse:", R.drawable.racehorse);
		mFaceMap.put(":ramen:", R.drawable.ramen);
		mFaceMap.put(":ring:", R.drawable.ring);
		mFaceMap.put(":rose:", R.drawable.rose);
		mFaceMap.put(":snake:", R.drawable.snake);
		mFaceMap.put(":strawberry:", R.drawable.strawberry);
		mFaceMap.put(":sunny:", R.drawable.sunny);
		mFaceMap.put(":thumbsdown:", R.drawable.thumbsdown);
		mFaceMap.put(":thumbsup:", R.drawable.thumbsup);
		mFaceMap.put(":trophy:", R.drawable.trophy);
		mFaceMap.put(":umbrella:", R.drawable.umbrella);
		mFaceMap.put(":v:", R.drawable.v);
		mFaceMap.put(":violin:", R.drawable.violin);
		mFaceMap.put(":watermelon:", R.drawable.watermelon);
	}

	/**
	 * @return 获取PackageInfo
	 * 
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			PackageManager pm = getPackageManager();
			// Flag 0 asks for no extra sections, only the basic package fields.
			pi = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// Never returns null: if the lookup fails, an empty PackageInfo comes back, whose
		// versionName is null and versionCode is 0.
		if (pi == null) {
			pi = new PackageInfo();
		}
		return pi;
	}

	public String getAppId() {
		String uniqueID = "";
		return uniqueID;
	}

	/**
	 * 保存磁盘中
	 */
	public void setProperty(String key, String value) {
		// All three property methods go through AppConfig.getAppConfig(this), so they share one
		// store with init's save_image_path entry.
		AppConfig.getAppConfig(this).set(key, value);
	}

	/**
	 * 从磁盘中读取
	 * 
	 * @param key
	 * @return
	 */
	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

	/**
	 * 从磁盘中移除
	 * 
	 * @param key
	 */
	public void removeProperty(String... key) {
		// The varargs array is passed straight through, so several keys can be removed in one
		// call.
		AppConfig.getAppConfig(this).remove(key);
	}

	/**
	 * True once a position has been saved or deleted; PublishPosActivity reloads its list on resume
	 * and clears it.
	 */
	public boolean isUpdatePos() {
		return updatePos;
	}

	public void setUpdatePos(boolean updatePos) {
		this.updatePos = updatePos;
	}

	/**
	 * This field and the city and address fields below are kept only in memory. They return to
	 * their initial values of empty strings and false whenever the process restarts.
	 */
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}	
	

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAddressString() {
		return addressString;
	}

	public void setAddressString(String addressString) {
		this.addressString = addressString;
	}

}
