/*
 * Runs a started service that plays back a chosen suite of scripted text messages, one at a time,
 * as if they had been received. onStartCommand reads the suite index and user name from the intent
 * extras and saves them to preferences, or reloads them when restarted without an intent, then
 * starts a worker thread. That thread shares serviceIndex, serviceName and currentIndex with the
 * service. It waits five seconds, then for each entry of the row formats the text, hands it to
 * sendSMS and sleeps the entry's delay. sendSMS writes the message into the SMS inbox provider and
 * posts a notification for it.
 */
package com.seldetix.personaltailor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class AssistantService extends Service {
	/**
	 * Name of the private preferences file holding the last chosen suite; SERVICE_INDEX and
	 * SERVICE_NAME serve both as intent extra keys and as preference keys.
	 */
	public final static String USHER_SETTINGS = "USHER_SETTINGS";
	public final static String SERVICE_INDEX = "ServiceIndex";
	public final static String SERVICE_NAME = "ServiceName";
	
	private static final String TAG = "AssistantService";
	private AssistantThread thread;
	private int serviceIndex = 0;
	private String serviceName = "";
	/**
	 * Position within the chosen row; reset to 0 only when a new intent arrives, and advanced by
	 * the worker thread after each delay.
	 */
	private int currentIndex = 0;
	
	/**
	 * Four rows (suites) of entries, each entry holding a text template, the sender used as
	 * address and notification title, and the delay in seconds before the next entry as a decimal
	 * string. Templates may contain %s for the user name.
	 */
	private static String[][][] suiteMessages=
		{
			{ // 0:土豪  
				{"%s总，您的劳斯莱斯准备好了，随时等您出发！", "司机",  "20"},
				{"%s兄，晚上一起共进晚餐可否？顺便和您商量下竞标合同...", "豪帝集团王总", "25"},
				{"干爹，你转给我的2千万已经到账啦，你说什么颜色的玛莎拉蒂最好看呢？是粉色好看呢？还是粉色好看呢？", "美美", "30"},
				{"%s总，您新订的迈巴赫62S已经到货，已经让司机停到您家10号车库里了～", "刘秘书", "40"},
				{"%s兄，最近手头有点紧，江湖救急，帮帮忙", "巴菲特", "60"},
				{"儿子，你给我和你妈在夏威夷买的别墅我转给你小叔了，你给我俩买的房子太多了，我都管不过来了。下次低于1000万的就别买了啊！！", "老爸", "120"},
				{"亲爱的，晚上老地方见哦！爱你，么么嗒", "小美", "60"},
				{"%s先生您好，贵卡已收到人民币100000000.00元，您当前账户可用余额为8888888888874747474774774.7474元［招商银行］", "招商银行", "60"},
				{"%s总，怎么最近都不来酒吧啊，人家都想你了...", "欣欣", "50"},
				{"老爸，上个月的零花钱花完了，再打一百万过来吧", "儿子", "70"},
				{"老公，明天陪我去看房子，我觉得那套5千万的别墅太小了", "老婆", "120"},
				{"董事长，您好！我是这次尚新世家项目的负责人，我已经将宣传企划案发到您的邮箱了，请您抽出宝贵时间一览，随时等您差遣！", "市场部小吴", "120"},
				{"%s总，下周四早上10点公司董事会，明天前我会将您的发言稿整理好送到您家里。", "刘秘书", "120"},
				{"%s总，晚上您要去参加企业家俱乐部慈善晚宴，您想开哪辆车去呢？凯迪拉克还是特斯拉？", "司机", "190"},
				{"%s兄，我们年度经济人物节目打算以您为原型，拍摄一部大型商场偶像心计情感大戏，您意下如何啊？", "央视林总", "120"},
				{"%s先生您好，不知道您这大贵人还记得小模我吗？？", "车模小李", "320"},
				{"%s兄，明天晚上有时间一起吃个饭吗？", "梁朝伟", "180"},
				{"%s先生，您好！今年的海天盛筵将在拉斯维加斯如期举行，诚邀您再次参与！", "01012345678", "220"},
				{"%s大哥！你送我的限量爱马仕我很喜欢，下次记得送个紫色的，我要集齐365种颜色哦！", "小丽", "120"},
				{"爹地，iphone99s上市了，才99999，记得给我买土豪金哦～", "女儿", "120"},
				{"%s总，打个赌如何？", "马总", "120"},
				{"%s总，纳斯达克那边又来电话催您去敲钟，我已经帮你推了。", "刘秘书", "150"},
				{"截止目前，您的账户余额还剩余8572193123.00元", "10086", "220"},
				{"尊敬的用户，您本日的余额宝收入2,321,823,162,123.94元,已经击败了您所在城市99.99999999999%的人", "支付宝", "320"},
				{"%s总，这次去空间站的票已经订好了，NASA让您下个月去适应一下失重环境。", "555-21932-332", "5"},
			},
			{ // 1:皇帝
				{"皇上，登基大典准备好了。", "小安子", "20"},
				{"皇上，您还记得大明湖畔的夏雨荷吗？", "容嬷嬷", "30"},
				{"皇上，最近您气色欠佳，晚上请勿过于操劳，切记保重龙体啊！", "皇后", "50"},
				{"陛下，近日北方动乱已平息，缴获武器888888件，俘虏74747474人", "军机处刘大人", "60"},
				{"皇上送给臣妾的东洋珍珠耳环臣妾很喜欢，谢皇上赏赐", "华妃", "120"},
				{"皇上，夜深了，晚上想去哪位娘娘那儿啊？", "小安子", "120"},
				{"皇上，您今儿买的蛋糕是极好的，厚重的芝士配上浓郁的慕斯，是最好不过的了。", "环环", "120"},
				{"陛下，方才眉贵人觉得身体欠安，老臣为其把脉方知眉贵人已怀有龙种，恭喜皇上，贺喜皇上！", "张太医", "70"},
				{"请皇上早立太子，以免夜长梦多啊，皇上", "刘宰相", "80"},
				{"皇上，臣弟有个不情之请，不知臣弟可否去皇后宫中叙叙旧。", "十三弟", "20"},
				{"皇上，臣弟冤枉啊皇上", "十三弟", "220"},
				{"皇上，杀十三爷的事，臣妾办不到啊！", "皇后", "320"},
				{"皇上，事已办妥，请皇上放心！", "刘二", "160"},
				{"皇上，西北叛乱，重镇失守，若再不派兵救援，恐京城危矣", "军机处刘大人", "220"},
				{"皇上，下月初三是三年一度的选秀大会。", "太后", "180"},
				{"新进的妃子都已经送到皇上寝宫了。", "小贵子", "260"},
				{"皇上，殿试将在明天午时三刻举行。", "小高子", "220"},
				{"倭寇猖獗，切不可纵其骄横，请陛下三思！", "张大人", "320"},
				{"皇上，举国灾荒，民不聊生。京郊五千石粮食又遭劫，宫中即日将无米下锅", "小贵子", "320"},
				{"皇上，您的寝宫被雷击中，已被烧完了。", "李公公", "420"},
				{"父皇，您就分一个妃子给儿臣吧。", "太子", "5"},
			},
			{ // 2:总统
				{"总统阁下，去白宫的直升机楼顶等您！", "党鞭迈克尔", "20"},
				{"报告总统先生，我已经成功混入克里姆林宫，坐等我的好消息吧", "斯诺等", "30"},
				{"总统阁下，三胖又开始闹事了。", "国务卿", "50"},
				{"总统阁下，副总统说有事找您。", "秘书", "60"},
				{"总统阁下，副总统问您最近身体可好。", "秘书", "100"},
				{"总统阁下，今晚慈善晚宴有不少好莱坞女星参加，是否需要帮您把法案会议先推迟一下", "秘书", "120"},
				{"总统阁下，导弹启动密码被盗了，请速换密码!", "国防部长", "80"},
				{"又一批外星人来摧毁纽约了", "NASA", "140"},
				{"示威人群已经聚集在门口了，总统阁下千万不要开门啊", "特勤局", "100"},
				{"盖茨，佩奇，马克都到了", "门卫", "120"},
				{"又一个特工被抓了，我们已经澄清了我们不认识这个人。总统阁下，出去一定要照纸条念", "CIA", "140"},
				{"总统阁下，最近你的主页被刷爆了，全是来请愿的。", "秘书", "220"},
				{"总统先生，晚上来我的秘密庄园一聚如何？杰克逊和梦露都来哦", "乔布斯", "320"},
				{"总统先生，您关注的英剧又更新啦", "秘书", "220"},
				{"有个外星人申请回家探亲，希望您批示！", "51区区长", "320"},
				{"尊敬的总统阁下，我想送儿子去贵国深造，学杂费已经打到您私人账户。", "拉布拉多国首相", "220"},
				{"总统阁下，空军一号又被劫持了。", "秘书", "220"},
				{"总统先生，我们快扛不住中国大妈们的进攻啦，请求支援！。", "美联储主席", "320"},
				{"总统阁下，阿凡达3里面您是打算被写毒死呢？还是捅死呢？还是摔死呢？还是怎么死呢？", "卡梅隆", "320"},
				{"总统先生，小钢、小绿、小队又找不到小雷了。", "神盾局局长", "5"}, 
			},
			{ // 3:学霸
				{"%s同学，你的论文我看过了，完全没问题，你准备发Nature还是Science？", "郭老师", "20"},
				{"%s同学，有时间来给我们做个讲座不。", "IEEE会长", "40"},
				{"%s大神，明天借你作业抄一下", "学渣", "60"},
				{"%s大神，下周实验课你分组了吗，不如我们一起？", "学渣", "80"},
				{"%s同学，明天晚上我想去自习，但是又有很多地方不懂，怎么办啊？", "小学妹", "120"},
				{"有时间给我的新书写个序言不，出版商说你不写整本书都没有学术价值。", "霍金", "100"},
				{"%s同学，有时间给我讲讲粘弹性流体力学Oldroyd模型方程组的适定性问题吗？", "罗同学", "80"},
				{"%s同学，今年5千万科研费用已经打到你的账上了。", "基金会", "60"},
				{"%s同学，要不要考虑来我们大韩国发展啊思密达。", "韩国教育局", "80"},
				{"%s同学，湖南卫视诚邀你参加即将重磅播出的野外生存挑战综艺高端娱乐节目《学霸去哪儿》，我们期待你的参与！", "湖南卫视", "120"},
				{"%s同学，我们打算将学校图书馆改成你的名字：%s同学图书馆", "校长", "220"},
				{"%s同学，你的奖学金加分表我已收到，一共是7474774分对吧？", "辅导员", "320"},
				{"%s大牛，我晚上要和男朋友出去吃饭，记得把我们宿舍的水都打好放到我们楼下啊！", "女神", "320"},
				{"%s同学你好，咨询你个事儿，你上次发现的塔尔普罗星系的一颗红巨星最近引力场不稳，你有何见解？", "NASA", "320"},
				{"%s同学，恭喜你！你包揽了今年和平奖之外的所有诺贝尔奖项，请携一麻袋速来瑞士领奖！", "诺贝尔基金会", "5"},
			}
		};

	
	/**
	 * Binding is not offered; the service is only started and stopped.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
	    // Goes through AssistantThread.interrupt, which clears running first so the loop ends even
	    // if the thread is between sleeps.
	    thread.interrupt();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// Keeps Service's default sticky start mode, under which a restart after the process is
		// killed delivers a null intent, handled by the else branch below.
		int returnCode = super.onStartCommand(intent, flags, startId);
		
		if (intent != null) {
		    Bundle bundle = intent.getExtras();
		    // SERVICE_INDEX must name a row of suiteMessages, 0 to 3. Any other value makes the
		    // thread fail on its first lookup.
		    serviceIndex = bundle.getInt(SERVICE_INDEX);
		    serviceName = bundle.getString(SERVICE_NAME);
		    currentIndex = 0;
			SharedPreferences preference = getApplicationContext().getSharedPreferences(USHER_SETTINGS, MODE_PRIVATE);
		    SharedPreferences.Editor editor = preference.edit();
		    editor.putInt(SERVICE_INDEX, serviceIndex);
		    editor.putString(SERVICE_NAME, serviceName);
		    // commit writes synchronously, so the choice is stored before the thread starts
		    // sending.
		    editor.commit();
		} 
		else {
		    // restarted by the system: restore the last chosen service
		    SharedPreferences preference = getApplicationContext().getSharedPreferences(USHER_SETTINGS, MODE_PRIVATE);
		    // currentIndex is not read back here, so a restarted instance begins the row from its
		    // first entry.
		    serviceIndex = preference.getInt(SERVICE_INDEX, 0);
		    serviceName = preference.getString(SERVICE_NAME, "");
		}
		
	    thread = new AssistantThread();
	    thread.start();
	    return returnCode;
	}
    
    class AssistantThread extends Thread
    {
        /**
         * Cleared by interrupt or after the last entry; checked only at the top of each pass.
         */
        private boolean running = true;
        @Override
        public void run() 
        {
            try {
				// Five-second pause before the first message; if interrupted, running is already
				// false and the loop below is skipped.
				Thread.sleep(5 * 1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
    		
        	while (running) 
        	{
        		String[] messageInfo = suiteMessages[serviceIndex][currentIndex];
	    		String content = messageInfo[0];
	    		if (content.indexOf("%s") > -1)
	    			content = String.format(content, serviceName, serviceName);
	    		sendSMS(content, messageInfo[1]);
		    	int timeInterval = Integer.parseInt(messageInfo[2]);
		        // Seconds to milliseconds in int arithmetic, e.g. "20" gives 20000 ms before the
		        // next entry.
		        long millis = timeInterval * 1000;
		        try {
		            Thread.sleep(millis);
		            // Reached only when the sleep finishes, so an interrupted sleep leaves
		            // currentIndex unchanged. Example: a 15-entry row sends index 14, sleeps 5 s,
		            // then currentIndex becomes 15 and the closing text goes out.
		            currentIndex++;
		            // After the last entry of the chosen row, the loop stops, sends one closing
		            // message and stops the service, so that no sticky restart replays the row.
		            if (currentIndex == suiteMessages[serviceIndex].length) {
		            	running = false;
		            	sendSMS("您的私人定制套餐已体验完毕，请登录客户端体验其他服务。谢谢", "私人定制委员会");
		            	stopSelf();
		            }
		        } catch (InterruptedException e) {
		            // After an interrupt, running is false, so the loop ends without sending more.
		            e.printStackTrace();
		        }
        	}
        }
        
        @Override
        public void interrupt() 
        {
            // Set before super.interrupt so that a sleep woken by the interrupt finds the loop
            // condition false.
            running = false;
            super.interrupt();
        }
    }

	/**
	 * Writes one unread inbox message from the given sender, then posts a notification showing the
	 * same text.
	 */
	private void sendSMS(String sms, String from) 
    {
		ContentValues values = new ContentValues();
		values.put("address", from);
		values.put("body", sms);
		values.put("date", System.currentTimeMillis());
		values.put("read", 0);
		// Type 1 marks the row as a received inbox message and read 0 shows it as unread; date is
		// the current time so it sorts as the newest.
		values.put("type", 1);
		Uri smsUri = Uri.parse("content://" + "sms");
		getContentResolver().insert(smsUri, values);
		// The notification opens the default messaging app by its MIME type rather than a specific
		// message.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("vnd.android-dir/mms-sms");
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(
				R.drawable.message_icon, sms,
				System.currentTimeMillis());
		notification.setLatestEventInfo(this, from, sms,
				pi);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = sms;
		notification.defaults = Notification.DEFAULT_SOUND;
		// The fixed id 111 makes each new message replace the previous notification instead of
		// stacking; FLAG_AUTO_CANCEL removes it when tapped.
		notificationManager.notify(111, notification);
    }
	
}
