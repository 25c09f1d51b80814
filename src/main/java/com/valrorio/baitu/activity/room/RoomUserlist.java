/*
 * Runs the audience list and the shouhu list of a live room screen, both shown through one inner
 * adapter class whose flag picks which array it reads. Server pushes arrive through setList,
 * setOnline, setOffline and updateUserinfo, and each of them changes the working array
 * userlistArrTmp. updateList then pads that array with filler entries while the room is live,
 * sorts it, and copies it into userlistArr, which is the only array the audience adapter reads.
 * The copy happens only while the user-list panel is visible. Tapping a row opens its action panel
 * and stores to_user_id and to_nickname, and the panel's buttons use those values for gifts, chat
 * targets and mute requests. The shouhu list is fetched over HTTP each time setShow switches to
 * it.
 */
package com.valrorio.baitu.activity.room;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.base.DrawableLevelResource;
import com.valrorio.baitu.syncTask.HttpTask;
import com.valrorio.baitu.utils.DialogUtils;
import com.valrorio.baitu.utils.OtherUtils;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no threading of its own: every method touches views directly, so callers must stay on the
 * UI thread, and the Runnables passed to HttpTask must also run there.
 */
public class RoomUserlist {
	/**
	 * Supplies view lookups, the inflater, the current user's UID and open id, and the interface
	 * host, version code and channel used in every request URL.
	 */
	private IndexActivity activity;
	/**
	 * Room state read and written here: m_rid (room id and owner usernum), openStatus, liveLevel,
	 * shouhu, plus the tab label, panel container and chat and gift windows.
	 */
	private Room mRoom;

	public ListView roomUserlistView;
	public ListView roomUserlistShouhuView;
	/**
	 * Both adapters are instances of UserListAdapter, and the constructor flag alone decides
	 * whether one reads userlistArr or shouhuListArr.
	 */
	public UserListAdapter userListAdapter;
	public UserListAdapter userListShouhuAdapter;
	/**
	 * Shown in place of the shouhu ListView when a fetched shouhu list comes back empty.
	 */
	public LinearLayout noShouhu;
	private TextView buyShouhu;
	public TextView shouhuList_txt,userList_txt;
	/**
	 * Working list that every update writes to. UserSort replaces this reference with a newly
	 * built array, so never hold on to the old object across an updateList call.
	 */
	private JSONArray userlistArrTmp = new JSONArray();
	/**
	 * Snapshot the audience adapter reads. updateList rebuilds it by parsing userlistArrTmp's
	 * text, so later in-place puts on the working list stay invisible to the ListView until the
	 * next copy.
	 */
	private JSONArray userlistArr = new JSONArray();
	/**
	 * Replaced whole by each successful shouhu fetch and read directly by the shouhu adapter.
	 */
	private JSONArray shouhuListArr = new JSONArray();
	/**
	 * Count of real entries: setList sets it from the server array before any filler entries are
	 * added, and setOnline and setOffline adjust it by one. It therefore does not include filler
	 * entries, and updateList's displayed total and padding size are derived from it.
	 */
	public int user_count = 0;
	/**
	 * Lets the first setList leave the scroll position alone; every later setList with at least
	 * one user scrolls the list back to the top.
	 */
	private boolean first_in = true;
	// Nicknames used for the filler users shown while a room is live
	private String[] robotNicknameArr = {"", "\u3001\u8ab0\u8aaa\u7684\u7b49\u5f85",
			"*\u4e16\u4e0a\u6c92\u6709\u771f\u611b", "", "",
			"\u59b3\u662f\u6211\u7684\u738b\u2032", "", "",
			"\u53ea\u611b\u59b3\u58f9\u500b\u4eba", "",
			"\u59b3\u662f\u6211\u7684\u96e2\u6b4c", "\u8c79\u7d0b\u7684\u5c0f\u5996\u5a06",
			"", "", "\u91d1\u5b50\u822c\u7684\u8000\u773c",
			"\u600e\u6a23\u8be0\u91cb\u81ea\u5df1", "", "",
			"\u3006\u60b2\u50b7\u7684\u59ff\u614b", "\u5973\u4eba\u7684\u8106\u5f31\u3064",
			"", "\u62fe\u61b6\u4e2d\u7684\u5931\u61b6",
			"\u5fc3\u3001\u96b1\u96b1\u4f5c\u75db", "",
			"", "", "\u6de1\u85cd\u8272\u7684\u66a7\u6627",
			"\u5e78\u798f\u7684\u6f38\u8b8a\u8272", "\u85cd\u9854\u4e0b\u7684\u6f6e\u7da0",
			"\u5728\u7dab\u65f3\u00b0\u6eab\u9352\u2570", "",
			"\u4e0b\u58f9\u79d2\u3001\u5d29\u6f70", "",
			"", "\u30ca\u5b57\u8857\u3001\u76f8\u64c1.",
			"", "\u25cf\u7d72\u896a\u7684\u8a98\u60d1",
			"\u907a\u5fd8\u256e\u90a3\u6bb5\u60c5", "", "",
			"", "\ufe36\u4e26\u80a9\u770b\u65e5\u843d\uff02",
			"\u6cbe\u6709\u8840\u7684\u73ab\u7470", "",
			"\u807d\u3001\u6d77\u5728\u54ed\u30b8", "",
			"\u5bc2\u5bde\u4f10\u5728\u5b63\u672b", "", "",
			"\u4e0d\u80fd\u6c92\u6709\u59b3\u256e", "", "",
			"", "", "",
			"\u62b1\u7740\u56de\u5fc6\u5165\u7720", "", "",
			"", "#\u6ca1\u6709\u4e0d\u5077\u8165\u7684\u732b.",
			"", "\u5149\u522b\u5f00\u7684\u592a\u4eae",
			"", "", "",
			"", "\u8840\u67d3\uff0c\u534a\u8fb9\u5929",
			"\u770b\u4e0d\u7a7f\u4f60\u5fae\u7b11", "", "",
			"", "\u706f\u5149\u8ff7\u60d1\u4eba\u5fc3", "\u7231\u60c5\u4f24\u5c3d\u4eba\u5fc3",
			"", "", "",
			"", "\u9189\u9b3c\u3001\u9189\u4f24\u5fc3",
			"", "",
			"", "",
			"", "",
			"\u79bb\u53bb\u540e\u7684\u56de\u5fc6\u4e36", "\u59b3\u4ece\u6765\u90fd\u4e0d\u76f8", "",
			"", "", "",
			"\u8fd9\u60c5\u3003\u592a\u7ea0\u7ed3", "", "",
			"", "\u865a\u4f2a\u7684\u81ea\u5df1\u2019", "\u90a3QQ\u60c5\u4fa3\u5934\u50cf\u90a3",
			"", "",
			"", "", "\u30df\u9738\u6c17\u2606\u2469\u54eb\u3057",
			"\u5bc2\u5bde\u4ea4\u6362\u7740\u8bf4", "\u83ab\u6b3a\u5c11\u5e74\u7a77\u3001",
			"\u522b\u628a\u4f60\u7684\u8c0e\u8a00", "",
			"\u539f\u6765\u53ef\u4ee5\u8fd9\u4e48\u957f\u3001", "\u00b7\u4f0a\u65af\u5170\u4e28\u771f\u4e3b",
			"", "\u52c7\u6562\u30df\u9738\u6c17\u2606\u2469\u54eb\u3057",
			"\u975e\u4e3b\u6ce8\u7537\u7f51\u540d\u8d70", "",
			"\u7b54\u5e94\u81ea\u5df1\u4e0d\u6d41\u773c\u6cea", "\u6211\u4e0d\u5e05\u53ea\u662f\u53ef\u7231",
			"\u505a\u4f60\u559c\u6b22\u7684\u53ef\u7231\u72b6", "\u80f8\u5c0f\u6709\u8111\u7684\u7537\u4eba\u3002",
			"", "\u9700\u8981\u4f60\u5fb7\u7231\u50cf\u6389", "",
			"", "",
			"\u86cb\u75bc\u7684\u751f\u6d3b,\u63c9", "",
			"\u7231\u60c5\u4e0d\u662f\u751f\u6d3b\u7684\u5168\u90e8", "",
			"\u4e3a\u4e86\u8c01\u3001\u54ed\u6ce3", "", "\u4e3a\u59b3\u3001\u6211\u5fc3\u75bc",
			"\u7075\u9b42\u4e22\u5728\u5c18\u4e16", "", "",
			"", "#\u88ab\u4e0a\u5e1d\u629b\u5f03\u7684\u5ba0\u513f.",
			"", "", "",
			"", "", "",
			"", "", "",
			"", "\u7b11\u7740\u54ed\u6700\u7f8e\u3001", "",
			"\u534a\u4e16\u7684\u6d41\u96e2\u309d", "\u671b\u5411\u4f60\u7684\u662f\u773c\u795e\u7a7a",
			"", "\u6597\u6c14\u7684\u94c1\u516c\u9e21",
			"", "", "\u2570\u7389\u7687\u5927\u5e1d\u9a7e\u5230",
			"\u751c\u8a00\u871c\u8bed\u8bf4\u7ed9\u6cb5\u4e00\u4eba\u542c\u4e36",
			"\u6cb5\u548c\u4ed6\u7684\u5929\u8352\u5730\u8001\u309b",
			"\u60c5\u8282\u309b\u7f8e\u7684\u8ba9\u6211\u5feb\u7a92\u606f",
			"\u8c01\u4e5f\u6539\u53d8\u4e0d\u4e86\u6211\u8bf4", "\u7231\u6cb5\u2570\u3006\u65e0\u6cd5\u81ea\u62d4",
			"\u8010\u4e0d\u4f4f\u5bc2\u5bde\u9189\u8fc7", "",
			"\u4e00\u4e2a\u4eba\u4e2a\u5bc2\u5bde", "",
			"\u9178\u552f\u6709\u81ea\u5df1\u77e5\u309d", "\u50c5\u6709\u3001\u65f3\u4f9d\u8cf4",
			"", "\u60c5\u915d\u917f\u6210\u4f24\u75db\u3002",
			"\u4e36\u4e00\u6761\u5355\u7ebf\u5f62\u00b7", "?\ufe4f\u9ed1\u30d0\u751c\u751c\u5708\u30ab",
			"", "\ufe4f\u6211\u662f\u4f60\u6240\u6709\u7684\u5feb\u4e50",
			"\u309d\u8d2a\u604b\u4f60\u7684\u7f8e\u3002", "", "",
			"", "",
			"\u4e00\u975e\u4e3b\u6d41\u5934\u50cf", "", "",
			"", "\u4e36\u4e00\u4e2a\u63cf\u8ff0\u4e0d", "",
			"", "", "",
			"", "", "",
			"\u7f8e\u4e3d\u53f0\u8bcd\u6700\u4f24\u4eba-", "", "",
			"", "\u6212\u5425\u6389\u306e\u4f9d\u8d56", "",
			"\u683c\u5f0f\u5316\u8fc7\u53bb\u4e36", "",
			"\u6c38\u5e74\u7684\u53f8\u673a\u9a7e", "", "",
			"\u6cb5\u53ea\u914d\u5f53\u6761\u72d7", "\u5bc2\u5bde\uff0c\u597d\u4e86\u3002",
			"\u767d\u8272\u7684\u7fbd\u6bdb\uff0c", "",
			"\u5c0f\u59d0\u4fc4\u53ea\u5948\u6cb5", "\u6c14\u8d28\u5c0f\u7537\u4eba\u3001",
			"", "\u672a\u514d\u592a\u591a\u60c5\u2570",
			"\u6211\u4e0d\u4ecb\u610f\u4f60\u6068\u6211\u301e\u309e", "",
			"", "\u6070\u662f\u60a0\u84dd\u5fc6\u6e29\u5b58",
			"\u73b0\u5b9e\u5230\u5e95\u6709\u591a\u73b0\u5b9e\ufe36\ufe36\uffe3", "",
			"\u4fc4\u770b\u6e05\u4e86\u81ea\u5df1", "", "",
			"\u2570\u73f4\u6630\u79bd\u517d\u5927\u53d4", "\u8d1d\u591a\u82ac\u306e\u60b2\u4f24",
			"", "", "",
			"", "\u592a\u8fc7\u7275\u5f3a\u7684\u5206\u624b.",
			"\u2032\u6f14\u7ece\u5351\u5fae\u7684\u60c5\u3002", "",
			"", "", "",
			"", "", "\u8fd9\u624d\u771f\u7684\u53ef\u7b11",
			"", "",
			"\u660e\u77e5\u9053\u518d\u8d70\u662f\u76d1\u7262", "\u660e\u77e5\u9053\u4f60\u662f\u9519\u7684\u4eba",
			"\u660e\u77e5\u9053\u7231\u60c5\u5e76\u4e0d\u7262\u9760", "",
			"", "\u8fe9\u7684\u70c2\u501f\u53e3\u307f",
			"\u9a84\u7eb5\u4f60\u7684\u751c\u7f8e", "\u6e29\u67d4\u662f\u4f60\u7684\u4f9d\u9760\u25c6",
			"", "\u66fe\u7ecf||\u6b7b\u4e00\u6837\u7684\u75db\u8fc7\u3002",
			"\u548c\u5c1a\u4e5f\u8c08\u604b\u7231\u4e36", "\u88ab\u9057\u5fd8\u7684\u65f6\u5149",
			"\u770b\u7740\u4f60\u7684\u77ac\u95f4", "\u7d20\u989c\u309b\u8981\u591a\u7eaf",
			"\u6d01\u6709\u591a\u7eaf\u6d01\u30e1", "\u611f\u89c9\u309b\u8981\u591a\u6000",
			"\u5ff5\u6709\u591a\u6000\u5ff5\u30e1", "",
			"\u6211\u5bc2\u5bde\u5bc2\u5bde\u5c31\u597d", "", "",
			"\u6211\u7ed9\u4f60\u6700\u540e\u7684", "\u75bc\u7231\u662f\u624b\u653e\u5f00",
			"\u7ea0\u975e\u4e3b\u6d41\u7f51\u540d", "\u7ea0\u7ed3\u4f60\u7684\u7ea0\u7ed3",
			"\u4f60\u2026\u2026\u6211\u624b\u5fc3\u7684\u5b9d\uff01",
			"\u662f\u8c01\u5728\u601c\u60dc\u6211\u7684\u7231\uff1f", "",
			"\u309c\u30fc\u723f\u771e\u60e2\u5357\u6709\u4e54\u6728\u3002", "",
			"\u540e\u6765\u7684\u65e5\u5b50\u256f", "\u8bb2\u8ff0\u4f60\u4eec\u5973\u4eba",
			"", "", "\u6d6a\u8ff9\u5929\u6daf\u2026\u2026",
			"hello\uff1a", "", "\u5979\u8bf4\u5979\u6709\u6bd2\u00b0",
			"\u4eba\u4e0d\u5728\u3002\u6b7b\u53bb\u4e86\u3002", "__\u5fae\u5149\u8ff7\u5931\u6668\u590f\u309d",
			"", "", "",
			"\u7b11\u5bb9\u6d6e\u73b0\u8138\u4e0a", "", "",
			"", "", "",
			"", "\u8c01\u80fd\u53ea\u6e29\u6696\u4e0d", "\u6253\u6270\u6211\u7684\u5bd2\u51ac",
			"", "", "",
			"\u4e86\u6211\u7684\u8111\u5b50\u221a", "",
			"\u4ec5\u4ec5\u9057\u7559\u4e00\u77ac\u95f4", "\u7559\u604b\u4f60\u7684\u6e29\u5ea6",
			"\u65e0\u5948\u7684\u9752\u6625\u3001", "", "",
			"\u620f\u7ffb\u5899\uff01\u501f\u4e2a\u543b", "",
			"", "", "",
			"\u591c\u665a\u7684\u9ed1\u80fd\u4e0d", "\u80fd\u4e0d\u90a3\u4e48\u9ed1\u3002", "",
			"", "", "",
			"", "\u5357\u65b9\u5317\u65b9\u67d0\u4e2a\u8fdc\u65b9\u2211",
			"", "",
			"", "\u2016\u89aa\u30a3\u723e\u30ed\u5634",
			"\u5c18\u9999\u4e36\u82b1\u5df2\u5c3d", "",
			"\u501f\u53e3\u256e\u603b\u662f\u90a3\u4e48\u534e\u4e3d",
			"\u8c0e\u8a00\u256e\u8fd8\u662f\u90a3\u4e48\u8ff7\u4eba",
			"", "\u661f\u661f\u6ca1\u6709\u4e86\u773c\u775b",
			"", "\u4f60\u662f\u6d90\u7b2c\u4e8c\u4e2a\u751f\u547d",
			"\u6211\u4f9d\u7136\u8fd8\u5728\u7b11\u7740\u7684\u3093", "\u66fe\u65e0\u6570\u6b21\u5e7b\u60f3",
			"\u5bc2\u5bde\uff0c\u5728\u505a\u602a", "",
			"\u5c24\u5176\u662f\u73a9\u611f\u60c5", "",
			"\u4e2a\u5fc3\u7231\u7684\u5973\u4eba\u3001", "\u517b\u6cb5\u3001\u4e0d\u5982\u517b\u8c7f",
			"\u8bf7\u9009\u62e9\u6211\u5427\u3001", "\u4f6c\u516d\u7684\u65e5\u5b50\u3002",
			"\u3006\u7b49\u4e00\u675f\u82b1\u958b", "", "\u3079_\u751c\u975e\u4e3b\u6d41\u56fe",
			"", "", "",
			"\u6e29\u67d4-screaming", "", "\u7537\u4eba\u3001\u5982\u6bd2\u523a\u9aa8\u3002",
			"\u4e0a\u4e16\u7eaa\u7684\u7ae5\u8bdd", "\u7559\u4e0b\u6d45\u6d45\u75a4\u75d5\u3093",
			"\u820d\u4e0d\u5f97\u653e\u624b\u3001\u624d\u70e6\u4eba\u3093", "",
			"\u4f60\u8ba9\u6211\u6ca1\u4e86\u81ea\u5c0a\u3093", "", "",
			"", "", "\u7537\u751f\u5c41\u513f\u75d2\uff0c",
			"\u9732\u76f8\u975e\u771f\u4eba\u309d", "\u7d20\u989c\u7684\u5973\u4eba\u72e0", "",
			"\u723a\u3001\u81ea\u7518\u58ae\u843d", "",
			"\u65e9\u604b\u3002\u3002\u592a\u5e7c\u7a1a\u4e86", "\u4f60\u7a7f\u7684\u3001\u7ea2\u88c5",
			"", "", "\u2570\u256e\u6545\u4f5c\u6df1\u60c5\u3002",
			"\u2570\u256e\u6545\u4f5c\u59ff\u6001\u3002", "", "",
			"", "",
			"\u4e00\u5207\u90fd\u53d8\u7684\u6e29\u6696", "\u5931\u53bb\u4e86\u81ea\u5df1\u7684\u4fe1\u5ff5\uff0c",
			"", "",
			"", "", "",
			"", "\u4eba\u95f4\u6b63\u9053\u662f\u6ca7\u6851", "",
			"", "\u53ef\u671b\u800c\u4e0d\u53ef\u5373\u201d", "",
			"\u4e3a\u4f55\u5982\u6b64\u8fd9\u822c#", "\u6700\u6d53\u70c8\u7684\u5239\u90a3", "",
			"", "",
			"", "\u5bf9\u4f60\u7684\u7231\u6211\u4f1a\u575a\u6301\uff0c",
			"\u4f55\u5fc5\u5982\u6b64\u6267\u7740\u256f", "",
			"\u3006\u3001\u70df\u67d3\u6696\u30fd", "",
			"\u786a\u5fb7\u6bcf\u6b21\u5931\u843d\u3080", "\u5bf9\u8fe9\u5982\u75f4\u5982\u9189",
			"", "",
			"\u2570\u5411\u6708\u4eae\u8bf4\u65e9\u5b89", "", "",
			"", "\u6200\u4e0a\u5979\u3001\u5fc5\u8ffd",
			"\u66fe\u7ecf\u7684\u8f89\u714c\u73b0", "", "",
			"", "", "",
			"\u7cfb\u60c5\u601d\u4e3a\u4e07\u800c\u751f\u2248", "",
			"", "", "",
			"", "\u53ea\u662f\u4e00\u65f6\u65f3\u9519\u89c9\u2570",
			"\u6570\u5b66\u5377\u5b50\u4e0a\u7684\u53e3\u6c34\u3002", "",
			"", "\u54e5\u5076\u5c14\u4e5f\u4f1a\u5410\u221a", "",
			"", "", "",
			"", "\u4e0d\u79bb\u4e0d\u5f03\u3001\u7b49\u5f85\u4f60",
			"", "\u90a3\u3001\u7ea2\u5c18\u7684\u60b2\u4f24",
			"\u56de\u53bb\u3001\u56de\u4e0d\u53bb", "", "",
			"", "", "",
			"", "\u5979\u5f7b\u591c\u672a\u7720\u2570", "",
			"\u5f8c\u6703\u2544\u2192W\u00fa\u50db", "", "",
			"\u4e0d\u4e60\u60ef\u7684\u4e60\u60ef", "\u5185\u4f24\u4e0d\u591f\u6df1\u3044", "",
			"\u796d\u5960\u66fe\u7ecf\u6267\u7740\u256e", "\u6211\u662f\u5df4\u9ece\u6b27\u83b1\u96c5",
			"", "\u6211\u8bf4\u4e0d\u5ff5\u4f60\u3002",
			"\u6307\u7740\u592a\u9633\u8bf4\u65e5", "180\u00b0\u5357\u7eac\u7684\u601d\u5ff5",
			"\u221d\u53ea\u5141\u8bb8\u6211\u5360\u6709\u4f60", "",
			"\u7fbd\u3081\u9057\u5fd8\u7231\u307c", "",
			"\u2570\u3064\u4e00\u573a\u534e\u4e3d\u7684\u6e38\u620f\u3002",
			"\u53ea\u80fd\u5c3d\u91cf\u5f3a\u989c\u6b22\u7b11\u3001",
			"\u8fd9\u4e9b\u5e74\u6211\u4eec\u4f9d\u7136\u9ad8\u50b2\u3002",
			"\u90a3\u9495\u5b50\uff0c\u5220\u9664\u4e2d...", "\u5c0f\u59d0\u3002\u5feb\u70b9\u8bf4",
			"\u6e05\u6211\u548c\u4f60\u6ca1\u5173", "\u65ad\u6865\u662f\u5426\u5b8c\u7f8e",
			"\u8ba9\u70df\u62bd\u6389\u6628\u5929", "\u6b32\u671b\u8ff7\u4e86\u773c\u3002", "",
			"\u60c5\u7eea\u5728\u6f8e\u6e43\u3003", "",
			"\u6b20\u4f60\u7684\u592a\u591a\u3001", "", "",
			"", "",
			"\u2570\u5b88\u4e0d\u4f4f\u7684\u60c5", "\u6211 \u251b\u53ea\u662f\u4f4e\u8c03", "nickparotos",
			"\u526a\u65ad\u4e86\u7275\u6302\u3003", "\u5fc3\u4e36\u5728\u6ef4\u8840\u3002",
			"\u4e60\u60ef\u4e86\u5b64\u5355\u309b", "",
			"\u53ea\u5269\u3001\u76f8\u7247\u3002", "\u5f8c\u6094\u3001\u611b\u4e0a\u4f60\u3002",
			"\u6700\u521d\u7684\u4f9d\u8d56\u00b0", "\u5f7c\u5cb8\u7684\u547d\u904b\u2570\uff07",
			"", "\u5931\u671b\u8ba9\u6211\u5815\u843d", "",
			"\u6d90\u7684\u5fc3\u597d\u51b7\u256e", "", "",
			"", "\u601d\u5ff5\u662f\u4e00\u79cd\u75c5", "",
			"", "\u4e24\u4e2a\u4eba\u7684\u8352\u5c9b", "\u309d\u592a\u5983\u5496\u5561 \u30b7",
			"coastline", "", "\u4f60\u8bf4\u4f60\u96be\u8fc7\u3001",
			"", "",
			"\u90a3\u4e2a\u7537\u4eba\u7684\u8c0e\u8a00", "\u75db\u7ecf\u3001\u75db\u5230\u54ed\u3002",
			"\u4e0d\u30fe\u6015\u6b7b\u7684\u73a9\u610f", "\u25b2\u5996\u5a06\u7684\u9b45\u60d1\u2032",
			"\u9006\u590f\u2032\u81f4\u547d\u7684\u4f24", "\u611f\u60c5\u3001\u526a\u4e0d\u65ad\u3001",
			"\u7ed9\u4f60\u3003\u4f60\u535f\u8981", "\u5bbf\u547d\u5728\u7ea0\u7ed3\u3002",
			"", "", "\u518d\u7eed\u90a3\u3001\u524d\u7f18",
			"", "", "",
			"", "",
			"", "", "",
			"", "", "", "",
			"", "\u892a\u8272\u7684\u56de\u5fc6\u3002",
			"\u4f55\u5fc5\u81ea\u4f5c\u591a\u60c5", "",
			"\u30f3\u4eca\u5fc3\u7a7a\u7a7a\u7684", "\u4e09\u5206\u949f\u70ed\u5ea6\u764c\u3064",
			"\u4e00\u9897\u5fc3\uff0c\u4e00\u79cd\u75c5", "\u6267\u7b14\u5199\u84c5\u54d6\u309e",
			"\u8eb2\u5728\u89d2\u843d\u2606\u6cea\u2513", "\u6a21\u7cca\u4e86\u8c01\u7684\u8138",
			"\u4e0d\u53d7\u7ba1\u5236\u7684\u3001\u6cea", "",
			"\u7b49\u7740\u539f\u8c05\u4f60\uffe2", "",
			"\u90a3\u53e5\u5bf9\u4e0d\u8d77\uffe2", "\u5f62\u5bb9\u4f60\u6700\u6e29\u67d4",
			"\u5c11\u5e74\uff0c\u75db\u5f7b\u5fc3\u6249\u3002", "\u2570\u80cc\u5bf9\u7740\u9633\u5149-",
			"", "\u8ff7\u5931\u521d\u590f\u7684\u97f3\u7b26",
			"", "\u56de\u5fc6\u4e0d\u80af\u7184\u706d",
			"", "\u773c\u6cea\u7684\u9519\u89c9\u3001",
			"\u6211\u7684\u4f24\u2513\u5728\u7b49\u5f85", "\u5f88\u4e0d\u5b89\u600e\u53bb\u4f18\u96c5",
			"", "\u6211\u72e0\u5728\u4e4e\u4f60\u3064",
			"\u5c0f\u624b\u62b9\u6765\u7684\u5e78\u798f", "\u9633\u5149\u6298\u5c04\u306e\u5e78\u798f",
			"", "\u201c\u53d1\u5446\u7684\u7f8e\u597d",
			"\u8046\u542c\u2570\u7231\u7684\u8a93\u8a00", "ENDLESS", "\u628a\u70e6\u607c\u4e22\u4e0b\u53bb~",
			"\u9057\u5fd8\u4e86\u81ea\u5df1\u2642", "\u5c14\u9738\u5360\u4e86\u786a\u7684\u5fc3",
			"", "\u53ea\u6630\u73ce\u7f58\u61c2 \u221e",
			"\u773c\u6cea\u966a\u4f60\u5230\u6c38\u6052*", "\u6211\u4e0d\u60f3\u56de\u5fc6\u00b0",
			"\u7b49\u5f85\u547d\u8fd0\u7684\u5b89\u6392", "\u966a\u6211\u4e00\u8d77\u8d70\u8fc7\u3002",
			"\u5bfb\u627e\u90a3\u4e2a\u5979\u201d", "",
			"", "\u6211\u4e0d\u8be5\u5bf9\u4f60\u8bf4",
			"\u30a1\u90a3\u66f2\u7ec8\u4eba\u6563.", "\u309b\u7b80\u5355\u624d\u662f\u7f8e",
			"\u672a\u6b47\u6b64\u751f\u672a\u7720", "",
			"\u771f\u5b9e\u662f\u6700\u96be\u7684", "\u8bf4\u7ea6\u5b9a\u5728\u96e8\u5b63",
			"\u975e\u4e3b\u6d41QQ\u4e2a\u6027\u7f51\u540d", "\u6211\u7684\u4e07\u5343\u5ba0\u7231",
			"\u6211\u60f3\u5ff5\uff0c\u7a7a\u57ce\u00b0", "",
			"\u90a3\u4e9b\u60c5\u6b4c\u6de1\u5b9a~", "\u3064\u975e\u68a6\u534a\u9192\u3002",
			"", "",
			"\u683c\u5f0f\u5316\u81ea\u5df1\u3001", "\u8eab\u8fb9\u8fd8\u6709\u4e2a\u4f60\u00b7",
			"", "\u4f60\u4f1a\u4e00\u76f4\u7b49\u6211\u3002",
			"\u6211\u4e3a\u4f60\u5531\u8fc7\u00b0", "",
			"", "\u5f88\u60f3\u628a\u4f60\u633d\u7559",
			"\u4e00\u79cd\u6162\u6027\u7684\u6bd2\u836f", "",
			"\u900f\u8fc7\u7f8e\u77b3\u7684\u7b11\u3001", "\u523b\u4e0b\u4f31\u7684\u627f\u8afe",
			"\u683c\u683c\u4e0d\u5165\u7684\u7e41\u534e", "\u8c01\u843d\u516e\u4e86\u7ea2\u5c18",
			"", "\u8bf4\u4e00\u53e5\u6211\u7231\u4f60\u3064",
			"\u5916\u5411\u7684\u5b64\u72ec\u60a3\u8005", "\u552f\u7f8e\u7684\u5973\u751f\u7f51\u540d",
			"\u5728\u4e4e\u4f60\u7684\u662f\u6211", "\u662f\u6211\u60f3\u592a\u591a\u3002",
			"", "\u5996\u4e71\u3001\u9b45\u84dd\u989c\u3065",
			"\u683c\u5f0f\u5316\u3005\u66fe\u7ecf\u2642", "\u865a\u5047\u7684\u773c\u6cea\u256e",
			"\u9a74\u7684\u662f\u5ff5\u6765\u8fc7\u5012", "\u8bf4\u7231\u4f60\u7684\u58f0\u97f3",
			"\u6495\u5fc3\u88c2\u80ba\u7684\u75db\u00b0", "",
			"\u6700\u7231\u62e5\u62b1\u7740\u4f60\u30fe", "",
			"K\u8857\u7231\u309e\u5c0f\u6e29\u6696", "\u6210\u4e86\u4ed6\u7684\u7231\u4eba/",
			"", "\u522b\u820d\u4e0d\u5f97\u65e7\u60c5\u4eba",
			"", "\u4f60\u7ed9\u7684\u4e0d\u6c89\u9ed8",
			"", "\u522b\u8bf4\u4f60\u4e60\u60ef\u4e86",
			"\u5185\u5fc3\u8fd8\u80fd\u7eaf\u6d01\u5417", "\u7537\u4eba\u6ca1\u94b1\u8c01\u6765\u7231",
			"", "\u6211\u7d27\u7d27\u5730\u62b1\u7740\u4f60",
			"\u51ed\u4ec0\u4e48\u90a3\u4e48\u59a9\u5a9a\u3002", "\u51b7\u6f20\u4e0d\u662f\u88c5\u9ad8\u50b2",
			"\u6700\u725bQQ\u975e\u4e3b\u6d41\u7f51\u540d", "\u6211\u5c31\u662f\u5b89\u5b50\u5bd2\u00b0",
			"\u5154\u65af\u57fa\u7684\u5fae\u7b11\u3002", "\u7231\u4f60\u80dc\u8fc7\u7231\u81ea\u5df1\u3002",
			"", "-`\u4e24\u4e2a\u4eba\u7684\u75db\u309c",
			"", "",
			"\u5fc3\u788e\u4f60\u770b\u4e0d\u89c1", "\u51c9\u4e0d\u8fc7\u4eba\u6027\u3002", "NIGHTWISH",
			"\u8bf4\u597d\u4e86\u4e0d\u89c1\u9762", "",
			"\u60c5\u6b4c\u4e2d\ufe36\u5907\u6ce8", "\u3044\u5373\u6765\u6298\u5b89\u309b",
			"\u90a3\u5e74\u7684\u7eaf\u771f\ufe4c", "\u3001\u4ec5\u6709\u7684\u5996\u9b45",
			"", "\u53ea\u4e3a\u84dd\u989c\u56de\u7738",
			"", "\u4f60\u8981\u7684\u4e00\u4efd\u77dc\u6301", "",
			"\u770b\u7684\u90a3\u4e48\u900f\u5f7b", "\u8be5\u7b11\u4e36\u4f60\u4eec\u5e7c\u7a1a",
			"\u4ec5\u4ec5\u53ea\u662f\u820d\u4e0d\u5f97", "\u83aa\u5425\u5d3e\u4f31\u7684\u8b0a\u8aa9",
			"QQ\u975e\u4e3b\u6d41\u4e2a\u6027\u7f51\u540d", "\u4e36\u4f31\u70ba\u83aa\u51a9\u7684\u6b4c",
			"\u6211\u4f1a\u7b49\u4f60\u56de\u6765", "\u6211\u4f1a\u6389\u773c\u6cea\u30fe",
			"", "\u6709\u79cd\u7231\u53eb\u8d23\u4efb",
			"\u5931\u53bb\u4f60\u7684\u501f\u53e3", "\u7231\u4f3c\u9713\u88f3\u68a6\u4e00\u573a",
			"", "\u6162\u6162\u7684\u4f53\u4f1a\u5b64\u72ec",
			"", "",
			"\u62ff\u4e0d\u8d77\u653e\u4e0d\u4e0b\u4f60", "\u662f\u7f18\u662f\u503a\u662f\u573a\u68a6",
			"\u6211\u8be5\u5f80\u90a3\u8d70\u256e", "\u256e\u591a\u4f59\u7684\u6d41\u661f\u3001",
			"\u518d\u4e5f\u4f1a\u4e0d\u8fc7\u5934", "\u767d\u886c\u886b\u7684\u6c61\u70b9",
			"", "",
			"\u9519\u8fc7\u7684\u3001\u8def\u53e3", "",
			"\u6d41\u5e74\u30d8\u7a7f\u8fc7\u773c\u77b3", "\u5996\u5b7d\u3001\u6444\u4eba\u5fc3\u9b42",
			"\u9752\u697c\u3001\u4eba\u5fc3\u5bc2\u5bde", "\u542b\u8fc7\u6781\u8584\u7684\u5634",
			"\u4f60\u653e\u5f03\u4e86\u6211\u3064", "\u4e1c\u4eac\u7684\u70df\u706b\u30ef",
			"\u6b8b\u7ffc\u7684\u7fc5\u8180\u3050", "",
			"\u5973\u4eba?\u4f60\u662f\u7ea2\u989c", "\u4e0b\u4e00\u79d2\u3001\u5fc3\u788e\uffe1",
			"\u72d0\u72f8\u4e0d\u662f\u5996\ufe36", "",
			"\u7ae5\u5e74\u7684\u5929\u771f\uff0c", "", "",
			"\u8eb2\u5728\u89d2\u843d\u91cc\u54ed\u6ce3", "\u540d\u5b57\u4e00\u76f4\u5728\u6539\u3002",
			"\u60f3\u7ed3\u5a5a\u60f3\u5230\u75af", "\u8ba9\u6211\u89c9\u5f97\u6076\u5fc3\u3002",
			"\u6bcf\u5929\u60f3\u4f60\u5f88\u591a", "",
			"", "\u4e00\u4e2a\u4eba\u7684\u60f3\u5ff5",
			"\u6211\u8981\u4f60\u7684\u771f\u4f08", "\u3078\u9752\u5c71\u9edb\u739b\u3002",
			"\u5e78\u8914\u5728\u4e0d\u540c\u573a\u666f?", "\u00b0\u2572\u8fdd\u5fc3\u7684\u75db",
			"\ufe4c\u5047\u88c5\u6ca1\u770b\u89c1", "\u4ec5\u4ec5\u56e0\u4e3a\u6211\u559c\u6b22",
			"", "",
			"\u5f7c\u5cb8\u5d29\u6e83\u60c5\u4eba", "\u6d41\u5e74\u00b0\u5357\u6b4c\u5357\u6b4c",
			"\u61e6\u5f31\u7684\u50bb\u74dc\u2032", "",
			"\u6495\u5fc3\u88c2\u80ba\u7684\u75bc", "\u81ea\u79c1\u7684\u62e5\u6709\u4f60",
			"\u7ea2\u674f\u2199\u4e0d\u51fa\u5899", "\u9519\u8fc7\u662f\u4e00\u79cd\u9057\u61be",
			"\u518d\u7f8e\u90fd\u662f\u8352\u6dbc", "\u6700\u540e\u5931\u53bb\u6240\u6709",
			"\u6c92\u4f31\u7684\u5730\u65b9\u4e36", "\u4e36\u9759\u9759\u7684\u60f3\u4f60",
			"\u3085\u5982\u679c\u8fd8\u53ef\u4ee5\u309b", "",
			"", "",
			"\u865a\u4f2a\u7684\u5e74\u4ee3\u3001", "\u8c01\u8bf4\u81ea\u5df1\u5355\u7eaf",
			"", "\u8fd9\u4e48\u597d\u7684\u59d1\u5a18",
			"\u6635\u79f0\u3001\u540d\u8bcd\u800c\u5df2", "",
			"\u7231\u4f60\uff0c\u8c01\u8d1f\u4e86\u8c01", "", "\u7684\u6dda\u3002\u70ba\u8ab0\u6d41",
			"\u6492\u4e00\u5730\u7684\u5b64\u5355", "",
			"\u4e00\u9996\u672a\u5b8c\u7684\u6b4c", "",
			"\u629b\u5934\u9732\u9762\u53ea\u4e3a\u4f60", "\u8086\u65e0\u5fcc\u60ee\u7684\u7b11",
			"", "", "\u309b\u5634\u998b\u5c44\u906d\u7f6a",
			"\u6211\u751f\u547d\u91cc\u7684\u6e29\u6696", "",
			"\u50cf\u6d77\u4e00\u6837\u62e5\u62b1\u4f60", "",
			"", "\u30b8\u626f\u6de1\u7684\u9752\u6625",
			"\u2198\u9893\u5e9f\u7684\u5e74\u534e", "\u4e00\u6735\u8be1\u5f02\u7684\u82b1",
			"\u54e5\u3001\u4f60\u6a21\u4eff\u4e0d\u8d77", "",
			"\u98ce\u534e\u6b63\u8302\u256e\u4ea6\u5982\u6b64", "\u59b3\u7ffb\u5899\u3002\u5e72\u4ec0\u4e48",
			"", "", "",
			"\u751f\u4e8e\u4e8c\u5341\u4e00\u4e16\u7eaa", "\u524d\u4e0d\u51f8\u540e\u4e0d\u7fd8",
			"\u4e3a\u4f55\u6211\u4e0d\u4f1a\u61c2\u3001", "", "",
			"", "", "\u6bcf\u5929\u90fd\u4f1a\u60f3\u4f60",
			"", "\u4e3a\u6cb5\u503e\u5c3d\u6e29\u67d4\u30fd",
			"", "\u60f3\u8c61\u4e00\u4e0b\u672a\u6765", "",
			"\u4e00\u573a\u3001\u60b2\u5267\u3002", "",
			"", "\uff3f\u6ca1\u6709\u3001\u5982\u679c",
			"", "", "",
			"\u7325\u7410\u306e\u9ad8\u50b2\u3002\u256e", "", "\u6d45\u6d45\u7684\u2514\u56de\u5fc6",
			"\u6de1\u6de1\u7684\u2512\u601d\u7eea", "\u505c\u6b62\u5427\u6211\u7684\u5fc3",
			"\u3001\u66a7\u6627\u5c0f\u52a8\u4f5c", "", "",
			"", "", "\u5f00\u59cb \u256e\u521d\u59cb\u5316",
			"\u5bf9\u4f60\u53ea\u6709\u60f3\u8981", "\u82e6\u6da9\u5360\u636e\u5185\u5fc3", "",
			"\u522b\u731c\u6211\u5fc3\u601d\u311f", "", "\u65f6\u95f4\u65c5\u884c\u8005\u311f",
			"\u4f60\u5fae\u7b11\u65f6\u3001\u5f88\u7f8e", "\u542c\u4e36\u90a3\u9676\u7fe0\u7684\u6b4c\u58f0",
			"\u4e3a\u4f60\u4e36\u6211\u53ef\u4ee5\u629b\u5f03\u6240\u6709",
			"\u6d77\u7ef5\u5b9d\u5b9d\u7684\u306e\u5fae\u7b11", "\u4fc4\u662f\u3001\u5c0f\u50bb\u74dc",
			"\u2642\u6d77\u7ef5\u3001\u79bb\u4e0d\u5f00\u6c34\u3002", "",
			"", "",
			"\u54e5\u7684\u9ad8\u8d35\u4e36\u4f60\u9ad8\u6500\u4e0d\u8d77",
			"", "", "",
			"", "", "", "",
			"", ""};
	/**
	 * Indexed by viptype minus one, so viptype 1 maps to the first drawable and viptype 2 to the
	 * second.
	 */
	private int[] vipIcon = {R.drawable.level_vip_1, R.drawable.level_vip_2};
	/**
	 * Indexed by shouhu level minus one, covering levels 1 to 3.
	 */
	private int[] shouhuIcon = {R.drawable.level_shouhu_1, R.drawable.level_shouhu_2, R.drawable.level_shouhu_3};

	/**
	 * Looks up every view by id in the activity, so the activity's layout must already be inflated
	 * with these ids before this object is built.
	 */
	public RoomUserlist(IndexActivity act, Room room) {
		this.activity = act;
		this.mRoom = room;

		roomUserlistView = (ListView) activity.findViewById(R.id.roomUserlistView);
		roomUserlistShouhuView = (ListView) activity.findViewById(R.id.roomUserlistShouhuView);
		userListAdapter = new UserListAdapter();
		// The true flag makes this second adapter serve shouhuListArr instead of the audience
		// snapshot.
		userListShouhuAdapter = new UserListAdapter(true);

		roomUserlistView.setAdapter(userListAdapter);
		roomUserlistShouhuView.setAdapter(userListShouhuAdapter);

		// Only the audience list toggles action panels; the shouhu ListView gets no item listener,
		// and getView also keeps the panel hidden for shouhu rows.
		roomUserlistView.setOnItemClickListener(listClick());

		noShouhu = (LinearLayout) activity.findViewById(R.id.noShouhu);
		buyShouhu = (TextView) activity.findViewById(R.id.buyShouhu);
		buyShouhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRoom.OpenBuyShouhu();
			}
		});

		shouhuList_txt = (TextView) activity.findViewById(R.id.userlistShouhuTxt);
		userList_txt = (TextView) activity.findViewById(R.id.userlistTxt);
	}

	/**
	 * Position of the audience row whose action panel is open, or -1 for none. Rows are recycled,
	 * so getView decides panel visibility from this value and not from the row view's state.
	 */
	private int openPainId = -1;
	/**
	 * Target of the action-panel buttons. They are set when a panel opens and are not cleared when
	 * it closes, so they always hold the last opened row's user.
	 */
	private String to_user_id, to_nickname;

	private AdapterView.OnItemClickListener listClick() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapter, View view, final int i, long l) {
				// Takes the adapter from the AdapterView argument rather than a field, so the
				// handler works with whichever list delivered the click.
				UserListAdapter adapt = (UserListAdapter) adapter.getAdapter();
				JSONObject userinfo = (JSONObject) adapt.getItem(i);
				if(userinfo != null){
					try {
						// A tap on the current user's own row returns before any panel toggling,
						// so no actions are offered against oneself.
						if(userinfo.has("uid") && userinfo.getInt("uid") == activity.getUID(activity))
							return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				final View pain = view.findViewById(R.id.pain);
				// Toggle: a visible panel closes and openPainId goes back to -1; otherwise this
				// row becomes the open one.
				if (pain.getVisibility() == View.VISIBLE) {
					openPainId = -1;
					pain.setVisibility(View.GONE);
				} else {
					openPainId = i;

					try {
						// Filler entries also carry uid and nickname, so they can be opened like
						// real users. The numeric uid is read as a string here because it is used
						// in request URLs and chat messages.
						to_user_id = userinfo.getString("uid");
						to_nickname = userinfo.getString("nickname");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					pain.setVisibility(View.VISIBLE);
				}

				// Rebinding every row is what closes a previously open panel. For example, with
				// row 3 open, a tap on row 5 sets openPainId to 5, and on rebind row 3 compares 3
				// with 5 and hides its panel.
				adapt.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Value 1 shows the audience list; any other value shows the shouhu list and starts a fresh
	 * fetch, whose reply then sets the visibility of noShouhu.
	 */
	public void setShow(int what) {
		switch (what) {
			case 1:
				roomUserlistView.setVisibility(View.VISIBLE);
				roomUserlistShouhuView.setVisibility(View.GONE);
				// noShouhu belongs to the shouhu tab, so it is hidden explicitly when switching to
				// the audience list.
				noShouhu.setVisibility(View.GONE);
				break;
			default:
				roomUserlistView.setVisibility(View.GONE);
				roomUserlistShouhuView.setVisibility(View.VISIBLE);
				requestShouhuList();
				break;
		}
	}

	/**
	 * Replaces the whole audience from a JSON array. living and live_level are stored on the room
	 * first because updateList reads openStatus and getView reads liveLevel.
	 */
	public void setList(String json, boolean living, int live_level) {
		try {
			mRoom.openStatus = living;
			mRoom.liveLevel = live_level;
			// A JSONException here leaves the previous working list and count in place, but the
			// room's openStatus and liveLevel have already been overwritten.
			userlistArrTmp = new JSONArray(json);
			user_count = userlistArrTmp.length();

			updateList();

			// Scrolls back to the first row on refreshes after the first, so the sorted head of
			// the list (room owner first) is in view.
			if(user_count > 0 && !first_in){
				roomUserlistView.setSelection(0);
			}

			first_in = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties both arrays and blanks the count text. user_count and the tab label keep their old
	 * values until the next setList or updateList.
	 */
	public void clearUserlist(){
		userlistArr = new JSONArray();
		userlistArrTmp = new JSONArray();
		userListAdapter.notifyDataSetChanged();
		userList_txt.setText("");
	}

	/**
	 * Computes the displayed total, pads with filler entries while live, updates the tab label,
	 * and only while the panel is visible sorts and publishes the snapshot.
	 */
	public void updateList() {
		try {
			int total = user_count;

			if (mRoom.openStatus) {
				if (mRoom.openStatus) {
					Random rnd = new Random();
					// While live, the displayed total is scaled from the real count. For example,
					// user_count 3 gives 600 plus a random 0 to 98, so 600 to 698; this figure is
					// only shown and is never stored.
					total = user_count * 200 + rnd.nextInt(99);
				}else{
					total = user_count;
				}

				// Asks for 50 minus user_count filler entries, or none above 50. For example, 12
				// real users asks for 38. Because getRobotList stops once the working list reaches
				// 50, leftover filler entries from earlier calls count toward the cap: after one
				// departure from a full list, only one entry is added.
				getRobotList(user_count > 50 ? 0 : 50 - user_count);
			}

			// The tab label is refreshed on every call, even while the list panel is hidden.
			mRoom.roomTab3Txt.setText("观众(" + total + ")");
			// While the panel is hidden, the working list is neither sorted nor copied, so the
			// adapter keeps its older snapshot until updateList runs again with the panel visible.
			if (mRoom.roomUserlistLinearLayout.getVisibility() == View.VISIBLE) {
				UserSort();
				// Round-tripping through text gives the adapter its own JSONObjects, separate from
				// the working list that later calls mutate in place.
				userlistArr = new JSONArray(userlistArrTmp.toString());
				userListAdapter.notifyDataSetChanged();
				userList_txt.setText("" + total);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes one user object. A known uid is replaced in place without a refresh, so the change
	 * shows only after the next updateList. An unknown uid is appended, counted and refreshed at
	 * once.
	 */
	public void setOnline(String json) {
		try {
			JSONObject userinfo = new JSONObject(json);
			if (userinfo != null) {
				boolean has = false;
				for (int i = 0; i < userlistArrTmp.length(); i++) {
					// Each existing entry must have a uid, because a missing one throws and
					// abandons the whole update. The loop stops at the first match, which matters
					// because every filler entry shares one uid.
					if (userlistArrTmp.getJSONObject(i).getInt("uid") == userinfo.getInt("uid")) {
						has = true;
						userlistArrTmp.put(i, userinfo);
						break;
					}
				}

				if (!has) {
					user_count++;
					userlistArrTmp.put(userinfo);
					updateList();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the first entry with the given uid. user_count drops before the removal is tried,
	 * and any exception from OtherUtils.removeFromJsonArray is swallowed. The refresh that follows
	 * may add a filler entry to take the freed slot while live.
	 */
	public void setOffline(String json) {
		try {
			JSONObject userinfo = new JSONObject(json);
			if (userinfo != null) {
				boolean has = false;
				for (int i = 0; i < userlistArrTmp.length(); i++) {
					if (userlistArrTmp.getJSONObject(i).getInt("uid") == userinfo.getInt("uid")) {
						has = true;
						user_count--;

						try {
							OtherUtils.removeFromJsonArray(i, userlistArrTmp);
						} catch (Exception e) {

						}

						break;
					}
				}

				if (has) {
					updateList();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces an existing entry and refreshes. A uid not in the list is ignored, which differs
	 * from setOnline, where it would be added.
	 */
	public void updateUserinfo(String json) {
		try {
			JSONObject userinfo = new JSONObject(json);
			if (userinfo != null) {
				for (int i = 0; i < userlistArrTmp.length(); i++) {
					if (userlistArrTmp.getJSONObject(i).getInt("uid") == userinfo.getInt("uid")) {
						userlistArrTmp.put(i, userinfo);
						updateList();
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Pads the user list with filler users until it holds 50 entries
	private void getRobotList(int num) throws JSONException {
		// The length check keeps repeated updateList calls from growing the list: once the working
		// list holds 50 entries, nothing more is added whatever num is.
		if (num > 0 && userlistArrTmp.length() < 50) {
			// The returned indices select nicknames directly from robotNicknameArr, and the loop
			// runs over however many indices come back.
			int nickIds[] = OtherUtils.randomCommon(0, 800, num);

			if (nickIds.length > 0) {
				Random rnd = new Random();
				int i;
				for (i = 0; i < nickIds.length; i++) {
					JSONObject userinfo = new JSONObject();
					int wealth = rnd.nextInt(2500000);
					userinfo.put("uid", 800000);
					userinfo.put("wealth_level", getWealthLevel(wealth));
					userinfo.put("wealth", wealth);
					userinfo.put("nickname", robotNicknameArr[nickIds[i]]);

					userlistArrTmp.put(userinfo);

					// Stops mid-batch when the cap is reached, because the working list may
					// already contain filler entries from an earlier call.
					if(userlistArrTmp.length() >= 50){
						break;
					}
				}
			}
		}
	}

	// Orders the list: room owner first, then by vip and guard level, each group by wealth
	private void UserSort() throws JSONException{
		ArrWealthSort();

		int i,j;
		JSONArray arrUid = new JSONArray();
		JSONArray arrVip2sh3 = new JSONArray();
		JSONArray arrVip2sh2 = new JSONArray();
		JSONArray arrVip2sh1 = new JSONArray();
		JSONArray arrVip1sh3 = new JSONArray();
		JSONArray arrVip1sh2 = new JSONArray();
		JSONArray arrVip1sh1 = new JSONArray();
		JSONArray arrVip2 = new JSONArray();
		JSONArray arrVip1 = new JSONArray();
		JSONArray arrShouhu3 = new JSONArray();
		JSONArray arrShouhu2 = new JSONArray();
		JSONArray arrShouhu1 = new JSONArray();
		JSONArray arrOter = new JSONArray();
		JSONObject userinfo;
		int shouhu;
		int vip;
		int usernum;

		for(j=0; j<userlistArrTmp.length(); j++){
			userinfo = userlistArrTmp.getJSONObject(j);
			if(userinfo != null && userinfo.has("uid")){
				shouhu = getShouhu(userinfo);
				// viptype and usernum default to 0 when absent, which sends such entries to the
				// shouhu-only or plain groups.
				vip = userinfo != null && userinfo.has("viptype") ? userlistArrTmp.getJSONObject(j).getInt("viptype") : 0;
				usernum = userinfo != null && userinfo.has("usernum") ? userlistArrTmp.getJSONObject(j).getInt("usernum") : 0;

				// Owner detection compares usernum with the room id. Any entries that match land
				// in arrUid ahead of every other group, whatever their vip or shouhu level.
				if(usernum == mRoom.m_rid){
					arrUid.put(userinfo);
				}else if(vip == 2 && shouhu == 3){
					arrVip2sh3.put(userinfo);
				}else if(vip == 2 && shouhu == 2){
					arrVip2sh2.put(userinfo);
				}else if(vip == 2 && shouhu == 1){
					arrVip2sh1.put(userinfo);
				}else if(vip == 2){
					arrVip2.put(userinfo);
				}else if(vip == 1 && shouhu == 3){
					arrVip1sh3.put(userinfo);
				}else if(vip == 1 && shouhu == 2){
					arrVip1sh2.put(userinfo);
				}else if(vip == 1 && shouhu == 1){
					arrVip1sh1.put(userinfo);
				}else if(vip == 1){
					arrVip1.put(userinfo);
				}else if(shouhu == 3){
					arrShouhu3.put(userinfo);
				}else if(shouhu == 2){
					arrShouhu2.put(userinfo);
				}else if(shouhu == 1){
					arrShouhu1.put(userinfo);
				}else{
					arrOter.put(userinfo);
				}
			}
		}

		// Concatenates the buckets onto arrUid, which already holds the owner, in the same
		// precedence order as the branches above.
		if(arrVip2sh3.length() > 0){
			for(i=0; i<arrVip2sh3.length(); i++){
				arrUid.put(arrVip2sh3.getJSONObject(i));
			}
		}
		if(arrVip2sh2.length() > 0){
			for(i=0; i<arrVip2sh2.length(); i++){
				arrUid.put(arrVip2sh2.getJSONObject(i));
			}
		}
		if(arrVip2sh1.length() > 0){
			for(i=0; i<arrVip2sh1.length(); i++){
				arrUid.put(arrVip2sh1.getJSONObject(i));
			}
		}
		if(arrVip2.length() > 0){
			for(i=0; i<arrVip2.length(); i++){
				arrUid.put(arrVip2.getJSONObject(i));
			}
		}
		if(arrVip1sh3.length() > 0){
			for(i=0; i<arrVip1sh3.length(); i++){
				arrUid.put(arrVip1sh3.getJSONObject(i));
			}
		}
		if(arrVip1sh2.length() > 0){
			for(i=0; i<arrVip1sh2.length(); i++){
				arrUid.put(arrVip1sh2.getJSONObject(i));
			}
		}
		if(arrVip1sh1.length() > 0){
			for(i=0; i<arrVip1sh1.length(); i++){
				arrUid.put(arrVip1sh1.getJSONObject(i));
			}
		}
		if(arrVip1.length() > 0){
			for(i=0; i<arrVip1.length(); i++){
				arrUid.put(arrVip1.getJSONObject(i));
			}
		}
		if(arrShouhu3.length() > 0){
			for(i=0; i<arrShouhu3.length(); i++){
				arrUid.put(arrShouhu3.getJSONObject(i));
			}
		}
		if(arrShouhu2.length() > 0){
			for(i=0; i<arrShouhu2.length(); i++){
				arrUid.put(arrShouhu2.getJSONObject(i));
			}
		}
		if(arrShouhu1.length() > 0){
			for(i=0; i<arrShouhu1.length(); i++){
				arrUid.put(arrShouhu1.getJSONObject(i));
			}
		}
		if(arrOter.length() > 0){
			for(i=0; i<arrOter.length(); i++){
				arrUid.put(arrOter.getJSONObject(i));
			}
		}

		// The working list becomes this newly built array; updateList copies it into the adapter's
		// snapshot right after.
		userlistArrTmp = arrUid;
	}

	/**
	 * Exchange sort, descending by wealth: each position j is compared with every later k and
	 * swapped when the later value is larger. For example, 5,9,7 becomes 9,5,7 and then 9,7,5.
	 * Every entry must have a wealth field, since a missing one throws and cancels both the sort
	 * and the snapshot copy in updateList.
	 */
	private void ArrWealthSort() throws JSONException{
		JSONObject temp;

		int j,k;
		if (userlistArrTmp != null && userlistArrTmp.length() > 1) {
			for (j = 0; j < userlistArrTmp.length() - 1; j++) {
				for (k = (j + 1); k < userlistArrTmp.length(); k++) {
					if (userlistArrTmp.getJSONObject(j).getLong("wealth") < userlistArrTmp.getJSONObject(k).getLong("wealth")) {
						temp = userlistArrTmp.getJSONObject(j);
						userlistArrTmp.put(j, userlistArrTmp.get(k));
						userlistArrTmp.put(k, temp);
					}
				}
			}
		}
	}

	/**
	 * Returns this user's shouhu level for the current room. The first entry in the user's nested
	 * array that is tied to mRoom.m_rid and has a positive type supplies the level. Otherwise the
	 * top-level type is used, or 0 if that is absent too. getView calls this for both lists and
	 * for setting mRoom.shouhu.
	 */
	private int getShouhu(JSONObject userinfo) throws JSONException {
		if (userinfo != null && userinfo.has("")) {
			JSONArray shouhuArr = userinfo.getJSONArray("");

			int i = 0;
			JSONObject shouhuInfo;
			if (shouhuArr != null && shouhuArr.length() > 0) {
				for (i = 0; i < shouhuArr.length(); i++) {
					shouhuInfo = shouhuArr.getJSONObject(i);

					if (shouhuInfo.has("") && shouhuInfo.has("type") && shouhuInfo.getInt("") == mRoom.m_rid && shouhuInfo.getInt("type")>0) {
						return shouhuInfo.getInt("type");
					}
				}
			}
		}

		return userinfo != null && userinfo.has("type") ? userinfo.getInt("type") : 0;
	}

	/**
	 * Thresholds are checked from the highest down, and the first one met gives the level; zero or
	 * negative wealth gives 0. For example, 1,500,000 is at least 1,450,001 but below 2,450,000,
	 * so it gives level 5, while 50,000 is below 50,001 and gives level 1.
	 */
	private int getWealthLevel(long wealth) {
		int level = 0;
		if (wealth >= 9035450000L) {
			level = 26;
		} else if (wealth >= 6035450000L) {
			level = 25;
		} else if (wealth >= 4535450000L) {
			level = 24;
		} else if (wealth >= 3535450000L) {
			level = 23;
		} else if (wealth >= 2735450000L) {
			level = 22;
		} else if (wealth >= 2135450000L) {
			level = 21;
		} else if (wealth >= 1655450000L) {
			level = 20;
		} else if (wealth >= 1275450000L) {
			level = 19;
		} else if (wealth >= 975450000L) {
			level = 18;
		} else if (wealth >= 725450000L) {
			level = 17;
		} else if (wealth >= 525450000L) {
			level = 16;
		} else if (wealth >= 375450000L) {
			level = 15;
		} else if (wealth >= 265450000L) {
			level = 14;
		} else if (wealth >= 175450000L) {
			level = 13;
		} else if (wealth >= 105450000L) {
			level = 12;
		} else if (wealth >= 55450000L) {
			level = 11;
		} else if (wealth >= 35450000L) {
			level = 10;
		} else if (wealth >= 20450000L) {
			level = 9;
		} else if (wealth >= 10450000L) {
			level = 8;
		} else if (wealth >= 5450000L) {
			level = 7;
		} else if (wealth >= 2450000L) {
			level = 6;
		} else if (wealth >= 1450001L) {
			level = 5;
		} else if (wealth >= 650001L) {
			level = 4;
		} else if (wealth >= 250001L) {
			level = 3;
		} else if (wealth >= 50001L) {
			level = 2;
		} else if (wealth >= 1L) {
			level = 1;
		}

		return level;
	}

	/**
	 * Fetches the current room's shouhu list without a progress dialog. The first Runnable reads
	 * httpTask.result; the second is empty.
	 */
	private void requestShouhuList() {
		final String url = String.format(activity.mInterfaceHost + "/?c=mobile&a=get_shouhu_list&rid=%d&v=%d&channel=%s", mRoom.m_rid, activity.versionCode, activity.channelName);
		final HttpTask httpTask = new HttpTask(activity, url) {
			@Override
			protected boolean isShowProgressDialog() {
				return false;
			}
		};
		httpTask.execute(new Runnable[]{
				new Runnable() {
					@Override
					public void run() {
						try {
							// If the reply does not parse, the previous list and both views'
							// visibility stay as they were, and only the refresh below still runs.
							shouhuListArr = new JSONArray(httpTask.result);

							if (shouhuListArr.length() == 0) {
								noShouhu.setVisibility(View.VISIBLE);
								roomUserlistShouhuView.setVisibility(View.GONE);
							} else {
								noShouhu.setVisibility(View.GONE);
								roomUserlistShouhuView.setVisibility(View.VISIBLE);
							}

							// The count label shows the number of entries fetched.
							String num = "" + shouhuListArr.length();
							shouhuList_txt.setText(num);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Placed outside the try so the shouhu adapter is refreshed after a parse
						// failure as well.
						userListShouhuAdapter.notifyDataSetChanged();
					}
				},
				new Runnable() {
					@Override
					public void run() {
					}
				}
		});
	}

	/**
	 * Resets the open panel, the working list and the shouhu list. userlistArr and user_count are
	 * left alone, so the audience ListView keeps showing its last snapshot until updateList copies
	 * again.
	 */
	public void clearUserlistInfo(){
		openPainId = -1;
		userlistArrTmp = new JSONArray();
		shouhuListArr = new JSONArray();
	}

	/**
	 * Asks the server to block the target from sending messages. The token is an MD5 of the
	 * current UID, the action name and a constant suffix, and it travels with room id, UID, open
	 * id and target id in the query string.
	 */
	public void requestBanUserSendMessage(String to_user_id){
		String token = OtherUtils.md5_code(activity.getUID(activity) + "banUserSendMessage" + "TOKEN_SALT_PLACEHOLDER");
		String url = String.format(activity.mInterfaceHost + "/?c=baitu&a=banUserSendMessage&is_mobile=1&rid=%s&uid=%s&open_id=%s&to_user_id=%s&token=%s&v=%d&channel=%s", mRoom.m_rid, activity.getUID(activity), activity.getOpenID(activity), to_user_id, token, activity.versionCode, activity.channelName);
		final HttpTask httpTask = new HttpTask(activity, url) {
			@Override
			protected boolean isShowProgressDialog() {
				return false;
			}
		};
		httpTask.execute(new Runnable[]{
				new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject res = new JSONObject(httpTask.result);

							// A matching result shows the server's msg, and any other result or a
							// missing field shows the fixed failure text. A body that does not
							// parse only prints a stack trace and shows no toast.
							if(res != null && res.has("result") && res.getString("result").equals("")) {
								DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, res.getString("msg"), false);
							}else{
								DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "操作失败请重试", false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				},
				new Runnable() {
					// The second Runnable shows the same fixed failure text as the non-matching
					// branch above.
					@Override
					public void run() {
						DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "操作失败请重试", false);
					}
				}
		});
	}

	/**
	 * Mirror of requestBanUserSendMessage for lifting the block: same token scheme and URL shape
	 * with the restore action name, and the same toast handling.
	 */
	public void requestRestoreUserSendMessange(String to_user_id){
		String token = OtherUtils.md5_code(activity.getUID(activity) + "restoreUserSendMessage" + "TOKEN_SALT_PLACEHOLDER");
		String url = String.format(activity.mInterfaceHost + "/?c=baitu&a=restoreUserSendMessage&is_mobile=1&rid=%s&uid=%s&open_id=%s&to_user_id=%s&token=%s&v=%d&channel=%s", mRoom.m_rid, activity.getUID(activity), activity.getOpenID(activity), to_user_id, token, activity.versionCode, activity.channelName);
		final HttpTask httpTask = new HttpTask(activity, url) {
			@Override
			protected boolean isShowProgressDialog() {
				return false;
			}
		};
		httpTask.execute(new Runnable[]{
				new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject res = new JSONObject(httpTask.result);

							if(res != null && res.has("result") && res.getString("result").equals("")) {
								DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, res.getString("msg"), false);
							}else{
								DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "操作失败请重试", false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				},
				new Runnable() {
					@Override
					public void run() {
						DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "操作失败请重试", false);
					}
				}
		});
	}

	/**
	 * Reads the outer arrays on every call and copies nothing, so replacing an array field and
	 * calling notifyDataSetChanged is all a refresh needs.
	 */
	class UserListAdapter extends BaseAdapter {
		private boolean isShouhu = false;

		public UserListAdapter() {
			this.isShouhu = false;
		}

		public UserListAdapter(boolean isShouhu) {
			this.isShouhu = isShouhu;
		}

		@Override
		public int getCount() {
			// A null array yields an empty list instead of an exception.
			if (isShouhu && shouhuListArr != null) {
				return shouhuListArr.length();
			} else if (!isShouhu && userlistArr != null) {
				return userlistArr.length();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int i) {
			try {
				if (isShouhu && shouhuListArr != null) {
					return shouhuListArr.getJSONObject(i);
				} else if (!isShouhu && userlistArr != null) {
					return userlistArr.getJSONObject(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();

				view = activity.mInflater.inflate(R.layout.activity_room_userlist_item, null);
				holder.leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
				holder.rightIcon = (ImageView) view.findViewById(R.id.rightIcon);
				holder.managerIcon = (ImageView) view.findViewById(R.id.managerIcon);
				holder.zhuboIcon = (ImageView) view.findViewById(R.id.zhuboIcon);
				holder.shouhuIcon = (ImageView) view.findViewById(R.id.shouhuIcon);
				holder.vipIcon = (ImageView) view.findViewById(R.id.vipIcon);
				holder.fuhaoIcon = (ImageView) view.findViewById(R.id.fuhaoIcon);
				holder.nickname = (TextView) view.findViewById(R.id.nickname);
				holder.pain = (LinearLayout) view.findViewById(R.id.pain);
				holder.fuhaoFrame = (FrameLayout) view.findViewById(R.id.fuhaoFrame);

				holder.roomChatActionGift = (LinearLayout) view.findViewById(R.id.roomChatActionGift);
				holder.roomChatActionGongliao = (LinearLayout) view.findViewById(R.id.roomChatActionGongliao);
				holder.roomChatActionSiliao = (LinearLayout) view.findViewById(R.id.roomChatActionSiliao);
				holder.roomChatActionJinyan = (LinearLayout) view.findViewById(R.id.roomChatActionJinyan);
				holder.roomChatActionAllowTalk = (LinearLayout) view.findViewById(R.id.roomChatActionAllowTalk);
				holder.roomChatActionShouhu = (LinearLayout) view.findViewById(R.id.roomChatActionShouhu);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Every listener reads to_user_id and to_nickname when it is clicked, not the bound
			// row's data. Because only the opened row shows its panel, that stored target is the
			// row the user picked.
			holder.roomChatActionGift.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRoom.room_win_gift.show();
					mRoom.room_win_gift.setToUserinfo(to_user_id,to_nickname);
				}
			});
			// Switches to tab 1 with the target shown, focuses the input, toggles the soft
			// keyboard, clears the Siliao checkbox, and posts the target's id and nickname to the
			// chat input's handler.
			holder.roomChatActionGongliao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRoom.tabClick(1);
					mRoom.room_win_chat_input.showChatTarget();
					mRoom.room_win_chat_input.inputEditText.requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(activity.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					mRoom.room_win_chat_input.isSiLiaoChecked = false;
					mRoom.room_win_chat_input.roomChatSiliaoCheckbox.setImageResource(R.drawable.live_im_fuxuank);
					HashMap<String,String> userinfo = new HashMap<String,String>();
					userinfo.put("user_id", to_user_id);
					userinfo.put("nickname", to_nickname);
					Message msg = new Message();
					msg.obj = userinfo;
					msg.what = RoomWebWinChatInput.MyHandler.MESSAGE_Add_CHAT_TARGET_USER;
					mRoom.room_win_chat_input.handler.sendMessage(msg);
				}
			});
			// Same sequence as Gongliao, but on tab 2 with the Siliao checkbox set, so the message
			// goes to this one target.
			holder.roomChatActionSiliao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRoom.tabClick(2);
					mRoom.room_win_chat_input.showChatTarget();
					mRoom.room_win_chat_input.inputEditText.requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(activity.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					mRoom.room_win_chat_input.isSiLiaoChecked = true;
					mRoom.room_win_chat_input.roomChatSiliaoCheckbox.setImageResource(R.drawable.live_im_fuxuank2);
					HashMap<String,String> userinfo = new HashMap<String,String>();
					userinfo.put("user_id", to_user_id);
					userinfo.put("nickname", to_nickname);
					Message msg = new Message();
					msg.obj = userinfo;
					msg.what = RoomWebWinChatInput.MyHandler.MESSAGE_Add_CHAT_TARGET_USER;
					mRoom.room_win_chat_input.handler.sendMessage(msg);
				}
			});
			holder.roomChatActionJinyan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the stored target; whether this control is visible at all is decided
					// further down from can_sendmessage and shouhu levels.
					requestBanUserSendMessage(to_user_id);
				}
			});
			holder.roomChatActionAllowTalk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestRestoreUserSendMessange(to_user_id);
				}
			});
			holder.roomChatActionShouhu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRoom.OpenBuyShouhu();
				}
			});

			try {
				JSONObject userinfo;
				if (isShouhu) {
					userinfo = shouhuListArr.getJSONObject(i);
				} else {
					userinfo = userlistArr.getJSONObject(i);
				}

				if(userinfo == null){
					view.setVisibility(View.GONE);
				}

				// uid, usernum, can_sendmessage, viptype and is_manager default to 0 when absent,
				// but wealth_level and nickname are required: a missing one throws and skips the
				// rest of the binding.
				long uid = userinfo.has("uid") ? userinfo.getLong("uid") : 0;
				long usernum = userinfo.has("usernum") ? userinfo.getLong("usernum") : 0;
				int can_sendmessage = userinfo.has("can_sendmessage") ? userinfo.getInt("can_sendmessage") : 0;
				int wealth_level = userinfo.getInt("wealth_level");
				int vip = userinfo.has("viptype") ? userinfo.getInt("viptype") : 0;
				int shouhu = getShouhu(userinfo);
				int manage_type = userinfo.has("is_manager") ? userinfo.getInt("is_manager"):0;

				holder.nickname.setText(userinfo.getString("nickname"));
				// Only the row at openPainId in the audience list shows its panel; shouhu rows
				// never do.
				holder.pain.setVisibility(i == openPainId && !isShouhu ? View.VISIBLE : View.GONE);

				// Binding the current user's own row stores their shouhu level on the room. Rows
				// bound before it, or while it is scrolled away, use whatever value was stored
				// earlier.
				if(uid == activity.getUID(activity)){
					mRoom.shouhu = getShouhu(userinfo);
				}

				// The owner row in the audience list shows the owner badge from liveLevel, hides
				// the other badges, and is the only row offering the shouhu purchase action.
				if (usernum == mRoom.m_rid && !isShouhu) {
					holder.leftIcon.setImageResource(R.drawable.live_room_guanzhong_zhubo);
					holder.zhuboIcon.setImageResource(DrawableLevelResource.getZhuboLevelDrawableResourceID(mRoom.liveLevel));
					holder.zhuboIcon.setVisibility(View.VISIBLE);
					holder.managerIcon.setVisibility(View.GONE);
					holder.shouhuIcon.setVisibility(View.GONE);
					holder.vipIcon.setVisibility(View.GONE);
					holder.fuhaoFrame.setVisibility(View.GONE);
					holder.roomChatActionShouhu.setVisibility(View.VISIBLE);
				} else {
					holder.roomChatActionShouhu.setVisibility(View.GONE);
					holder.zhuboIcon.setVisibility(View.GONE);

					// is_manager 0 shows the wealth frame, and any other value shows the manager
					// icon instead. The vip and shouhu checks below run after this and can show
					// those two icons again.
					if (manage_type == 0){
						holder.managerIcon.setVisibility(View.GONE);
						holder.fuhaoFrame.setVisibility(View.VISIBLE);
					}else{
						holder.managerIcon.setVisibility(View.VISIBLE);
						holder.vipIcon.setVisibility(View.GONE);
						holder.shouhuIcon.setVisibility(View.GONE);
						holder.fuhaoFrame.setVisibility(View.GONE);
					}

					if (manage_type > 0){
						// Only is_manager values 100 and 1000 set a manager image.
						if(manage_type == 100){
							holder.managerIcon.setImageResource(R.drawable.level_xunguan);
						}else if(manage_type == 1000){
							holder.managerIcon.setImageResource(R.drawable.level_yunying);
						}
					}

					// Picks the vip drawable by viptype minus one, so viptype 2 shows the second
					// icon.
					if (vip > 0) {
						holder.vipIcon.setVisibility(View.VISIBLE);
						holder.vipIcon.setImageResource(vipIcon[vip - 1]);
					} else {
						holder.vipIcon.setVisibility(View.GONE);
					}

					if (shouhu > 0) {
						holder.shouhuIcon.setVisibility(View.VISIBLE);
						holder.shouhuIcon.setImageResource(shouhuIcon[shouhu - 1]);
					} else {
						holder.shouhuIcon.setVisibility(View.GONE);
					}

					holder.leftIcon.setImageResource(R.drawable.live_room_guanzhong_user);
					holder.fuhaoIcon.setImageResource(DrawableLevelResource.getWealthLevelDrawableResourceID(wealth_level));
				}

				// Shouhu rows always show a shouhu icon indexed by level minus one, so entries in
				// this list need a level from 1 to 3.
				if (isShouhu) {
					holder.leftIcon.setImageResource(R.drawable.live_room_guanzhong_shouhu);
					holder.rightIcon.setVisibility(View.GONE);
					holder.shouhuIcon.setVisibility(View.VISIBLE);
					holder.shouhuIcon.setImageResource(shouhuIcon[shouhu - 1]);
				} else {
					// Mute controls appear only when the target has no shouhu and the current
					// user's stored level is 3. can_sendmessage above 0 offers Jinyan, otherwise
					// AllowTalk.
					if(shouhu == 0 && mRoom.shouhu == 3){
						holder.roomChatActionJinyan.setVisibility(can_sendmessage > 0 ? View.VISIBLE : View.GONE);
						holder.roomChatActionAllowTalk.setVisibility(can_sendmessage > 0 ? View.GONE : View.VISIBLE);
					}else{
						holder.roomChatActionJinyan.setVisibility(View.GONE);
						holder.roomChatActionAllowTalk.setVisibility(View.GONE);
					}

					// The right icon is hidden on the current user's own row, matching the click
					// handler, which ignores that row.
					holder.rightIcon.setVisibility(uid == activity.getUID(activity) ? View.GONE : View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}

		/**
		 * Caches the child views of one inflated row so rebinding a recycled view skips the
		 * lookups.
		 */
		class ViewHolder {
			public ImageView leftIcon;
			public ImageView rightIcon;
			public ImageView managerIcon;
			public ImageView zhuboIcon;
			public ImageView shouhuIcon;
			public ImageView vipIcon;
			public ImageView fuhaoIcon;
			public TextView nickname;
			public LinearLayout pain;
			public FrameLayout fuhaoFrame;

			public LinearLayout roomChatActionGift;
			public LinearLayout roomChatActionGongliao;
			public LinearLayout roomChatActionSiliao;
			public LinearLayout roomChatActionJinyan;
			public LinearLayout roomChatActionAllowTalk;
			public LinearLayout roomChatActionShouhu;
		}
	}
}
