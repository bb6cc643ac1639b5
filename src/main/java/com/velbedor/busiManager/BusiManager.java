/*
 * Turns positional string arguments into server requests, and server JSON replies back into
 * positional string arrays, using a field table for each operation. An operation number (Busi_*)
 * indexes SubObject for the URL suffix, Req_BusiField for the request layout and Resp_BusiField
 * for the reply layout, so the three arrays and the constants must stay in the same order.
 * genReqJson builds a nested JSON body, genReqPairData builds a flat UTF-8 form body, and
 * getResponseResult reads a reply into an array whose slots follow the response table. Callers
 * must fill argument arrays in exactly the table's field order.
 */
package com.velbedor.busiManager;

import com.velbedor.busiManager.utl.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ServerURL is a mutable static, so reassigning it redirects every operation built afterwards,
 * while ExchangeServerURL is final. In Resp_BusiField, slot 6 holds the score-sync layout, so a
 * GetScore reply is read into four slots: responseCode, totalScore, totalCoin and sessionId.
 */
public class BusiManager {
	/*
	 * BUSIMANAGER
	 */
	// 单例实现
	private static BusiManager mInst = null;

	private BusiManager() {

	}

	// 单例获取
	public static BusiManager Instance() {
		if (mInst == null) {
			mInst = new BusiManager();
		}
		return mInst;
	}

	/*
	 * 存放业务操作类型
	 */
	// 游戏检查更新
	public final static int Busi_Update = 0;
	// 用户信息上报
	public final static int Busi_UploadRunInfo = 1;
	// 获取广告配置
	public final static int Busi_GetAdConfig = 2;
	// 获取通知消息
	public final static int Busi_GetNotification = 3;
	// 同步用户分数
	public final static int Busi_SyncScore = 4;
	// 获取分数排名
	public final static int Busi_GetWinRate = 5;
	// 获取成绩
	public final static int Busi_GetScore = 6;
	// 上传应用内购买记录
	public final static int Busi_UploadPurchaseRecord = 7;
	// 使用道具
	public final static int Busi_UseProperty = 8;
	/*
	 * 服务器地址
	 */
	public static String ServerURL = "http://gameserver.example:53770/milpa/";
	
	/*
	 * 交换用服务器地址
	 */
	public final static String ExchangeServerURL = "http://gameserver.example:53770/milpa/mobile/login?";
	
	/*
	 * 存放相应业务处理接口，顺序按照业务编号排列
	 */
	public final static String[] SubObject = { "gameversions/check",
		    "checkinrecords/upload", 
		    "gameversions/adconfig",
			"gameversions/notification",
			"statuses/scoresync",
			"games/{game_name}/winrate",
			"statuses/score",
			"propertys/upload",
			"propertys/useproperty"};
	
	// 0
	public final static int A = 0;
	// 1
	public final static int N = 1;
	// 2
	public final static int S = 2;
	// 3
	public final static int H = 3;
	// 4
	public final static int AN = 4;
	// 5
	public final static int AS = 5;
	// 6
	public final static int NS = 6;
	// 7
	public final static int ANS = 7;

	/*
	 * 管理请求信息
	 */
	// 不需编码
	public final static int ENCODE_NONE = 0;
	// base64编码
	public final static int ENCODE_BASE64 = 1;
	// 加密编码
	public final static int ENCODE_ENCRYPT = 2;

	// 检查更新请求字段定义
	private final static BusiField[] Req_BusiField_Update = {
			new BusiField("gameVersion", NS, 11, false),
			new BusiField("gameName", ANS, 10, false),
			new BusiField("platform", AN, 8, false) };

	// 上传Imei请求字段定义
	private final static BusiField[] Req_BusiField_UploadRunInfo = {
			new BusiField("imei", N, 15, false),
			new BusiField("location", ANS, 30, false),
			new BusiField("gameVersion", NS, 11, false),
			new BusiField("gameName", ANS, 10, false),
			new BusiField("platform", AN, 8, false),
			new BusiField("osVersion", ANS, 20, false),
            new BusiField("deviceModel", ANS, 20, false),
			new BusiField("displayName", ANS, 20, false),
    		new BusiField("platformPlayerId", ANS, 40, false) };

	// 获取广告配置请求字段定义
	private final static BusiField[] Req_BusiField_GetAdConfig = {
			new BusiField("gameName", ANS, 10, false),
			new BusiField("gameVersion", NS, 11, false),
			new BusiField("platform", AN, 8, false) };

	// 获取通知消息请求字段定义
	private final static BusiField[] Req_BusiField_GetNotification = {
			new BusiField("gameVersion", NS, 11, false),
			new BusiField("gameName", ANS, 10, false),
			new BusiField("platform", AN, 8, false) };

	// 同步用户分数请求字段定义
	private final static BusiField[] Req_BusiField_SyncScore = {
			new BusiField("gameName", ANS, 10, false),
			new BusiField("imei", ANS, 15, false),
			new BusiField("newScore", N, 30, false),
			new BusiField("newCoin", N, 30, false),
			new BusiField("operationCount", N, 11, false),
			new BusiField("playtime", N, 8, false),
			new BusiField("displayName", ANS, 20, false),
            new BusiField("sessionId", ANS, 50, false),
			new BusiField("platformPlayerId", ANS, 40, false) };

	// 获取分数排名请求字段定义
	private final static BusiField[] Req_BusiField_GetWinrate = {
			new BusiField("gameName", ANS, 10, false) };

	// 获取成绩请求字段定义
	private final static BusiField[] Req_BusiField_GetScore = {
			new BusiField("gameName", ANS, 10, false),
			new BusiField("imei", ANS, 15, false),
			new BusiField("displayName", ANS, 20, false),
            new BusiField("sessionId", ANS, 50, false),
    		new BusiField("platformPlayerId", ANS, 40, false) };

	// 上传应用商城记录请求字段定义
	private final static BusiField[] Req_BusiField_UploadPurchaseRecord = {
			new BusiField("constantId", ANS, 30, false),
			new BusiField("quantity", N, 5, false),
            new BusiField("sessionId", ANS, 50, false),
            new BusiField("platformPlayerId", ANS, 40, false)};

    // 私有业务 使用道具请求字段定义
    private final static BusiField[] Req_BusiField_UseProperty = {
            new BusiField("constantId", ANS, 10, false),
            new BusiField("sessionId", ANS, 50, false),
			new BusiField("platformPlayerId", ANS, 40, false)};

	// Request:全部字段定义
	public final static BusiField[][] Req_BusiField = { Req_BusiField_Update,
			Req_BusiField_UploadRunInfo, Req_BusiField_GetAdConfig,
			Req_BusiField_GetNotification, Req_BusiField_SyncScore,
			Req_BusiField_GetWinrate, Req_BusiField_GetScore,
			Req_BusiField_UploadPurchaseRecord ,Req_BusiField_UseProperty};

	// 检查更新返回字段定义
	private final static BusiField[] Resp_BusiField_Update = {
			new BusiField("responseCode", N, 2, true),
			new BusiField("gameURL", ANS, 256, false),
			new BusiField("updateInfo", ANS, 512, false),
			new BusiField("forceUpdate", N, 1, true),
			new BusiField("newVersion", ANS, 20, false),
			new BusiField("size", ANS, 20, false) };

	// 上传Imei返回字段定义
	private final static BusiField[] Resp_BusiField_UploadRunInfo = { new BusiField(
			"responseCode", N, 2, true) };

	// 获取广告配置返回字段定义
	private final static BusiField[] Resp_BusiField_GetAdConfig = {
			new BusiField("responseCode", N, 2, true),
			new BusiField("adConfig", ANS, 256, false) };

	// 获取通知消息返回字段定义
	private final static BusiField[] Resp_BusiField_GetNotification = {
			new BusiField("responseCode", N, 2, true),
			new BusiField("title", ANS, 100, false),
			new BusiField("content", ANS, 512, false) };

	// 同步用户分数返回字段定义
	private final static BusiField[] Resp_BusiField_SyncScore = {
			new BusiField("responseCode", N, 2, true),
			new BusiField("totalScore", N, 30, false),
			new BusiField("totalCoin", N, 30, false),
			new BusiField("sessionId", ANS, 50, false)};

	// 获取分数排名返回字段定义
	private final static BusiField[] Resp_BusiField_GetWinrate = { new BusiField(
			"responseCode", N, 2, true) };

	// 上传应用商城记录返回定义
	private final static BusiField[] Resp_BusiField_UploadPurchaseRecord = {
			new BusiField("responseCode", N, 2, true),
            new BusiField("sessionId",ANS,50,false)};

    // 使用道具返回定义
    private final static BusiField[] Resp_BusiField_UseProperty = {
            new BusiField("responseCode", N, 2, true),
            new BusiField("sessionId",ANS,50,false)};

	// Response:全部字段定义
	public final static BusiField[][] Resp_BusiField = { Resp_BusiField_Update,
			Resp_BusiField_UploadRunInfo, Resp_BusiField_GetAdConfig,
			Resp_BusiField_GetNotification, Resp_BusiField_SyncScore,
			Resp_BusiField_GetWinrate, Resp_BusiField_SyncScore,
			Resp_BusiField_UploadPurchaseRecord ,Resp_BusiField_UseProperty};

	/**
	 * Returns null when busiType is outside the table, when arguments is null or its length
	 * differs from the field count, when a fixed-length field has a non-null value of the wrong
	 * length, or when a JSONException escapes. Otherwise it returns the serialized object. Base64
	 * fields are encoded in place, so the caller's array is changed.
	 */
	public String genReqJson(int busiType, String[] arguments) {
		if (0 > busiType || busiType >= Req_BusiField.length) {
			return null;
		}
		if (null == arguments || arguments.length != Req_BusiField[busiType].length) {
			return null;
		}

		JSONObject rootObj = new JSONObject();
		try {
			for (int i = 0; i < Req_BusiField[busiType].length; i++) {
				// A path such as "user/name" would place the value at {"user":{"name":...}}. Every
				// path in the tables has a single segment, so the inner loop is skipped and values
				// land at the top level.
				String[] nodes = Req_BusiField[busiType][i].mPath.split("/");
				// 查找节点
				JSONObject curNode = rootObj;
				for (int j = 0; j < nodes.length - 1; j++) {
					// 根据节点路径生成字符串，然后检查生成的json对象是否已经存在，如果已经存在就往这个json对象添加元素
					// 如果都不存在，就插入一个新的json对象，如此循环，最后依次插入元素
					JSONObject node = null;
					try {
						// org.json's get throws JSONException for an absent key; catching it
						// leaves node null so the branch below creates the intermediate object.
						node = (JSONObject) curNode.get(nodes[j]);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (null == node) {
						node = new JSONObject();
						curNode.put(nodes[j], node);
					}

					curNode = node;
				}

				// The check applies only to fields flagged mFixedLength; a null value passes it
				// and is written as an empty string below.
				if (Req_BusiField[busiType][i].mFixedLength) {
					if (arguments[i] != null && arguments[i].length() != Req_BusiField[busiType][i].mLen) {
						return null;
					}
				}
				// Only ENCODE_BASE64 changes the value; ENCODE_NONE and ENCODE_ENCRYPT have no
				// case here, so those arguments are written unchanged.
				switch (Req_BusiField[busiType][i].mEncodeType) {
				case ENCODE_BASE64: {
					try {
						arguments[i] = Base64.encode(arguments[i].getBytes("utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
					break;
				}
				// Null and empty arguments both become "", so every field key appears in the body.
				// Fields typed N are stored as BigInteger, which keeps long digit strings such as
				// a 30-digit score exact as a JSON number. A non-numeric value throws
				// NumberFormatException, which this method does not catch.
				if (arguments[i] != null && arguments[i].length() > 0) {
					switch (Req_BusiField[busiType][i].mDataType) {
					case N:
						curNode.put(nodes[nodes.length - 1], new BigInteger(arguments[i]));
						break;
					default:
						curNode.put(nodes[nodes.length - 1], arguments[i]);
						break;
					}
				} else {
					curNode.put(nodes[nodes.length - 1], "");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return rootObj.toString();
	}

	/**
	 * Builds a flat form body instead of JSON. Each field path is used as the parameter name
	 * without splitting on "/", values are sent as strings whatever their data type, and no length
	 * check is applied. Returns null for a bad busiType or argument count, and also when building
	 * the entity throws, because urlEncodedEntity keeps its initial null.
	 */
	public UrlEncodedFormEntity genReqPairData(int busiType, String[] arguments) {
		UrlEncodedFormEntity urlEncodedEntity = null;
		if (0 > busiType || busiType >= Req_BusiField.length) {
			return null;
		}
		if (null == arguments || arguments.length != Req_BusiField[busiType].length) {
			return null;
		}

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		try {
			for (int i = 0; i < Req_BusiField[busiType].length; i++) {
				// A null argument is sent as an empty value so the parameter name is still
				// present; for example, an unset user name in the run-info upload becomes
				// displayName= with nothing after it.
				if (arguments[i] == null) {
					nameValuePairs.add(new BasicNameValuePair(Req_BusiField[busiType][i].mPath, ""));
				} else {
					switch (Req_BusiField[busiType][i].mEncodeType) {
					case ENCODE_BASE64: {
						try {
							// Overwrites the caller's array slot with the encoded text.
							arguments[i] = Base64.encode(arguments[i].getBytes("utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
						break;
					}
					
					nameValuePairs.add(new BasicNameValuePair(Req_BusiField[busiType][i].mPath, arguments[i]));
				}
			}
			 // UTF-8 is named explicitly so that non-ASCII values are percent-encoded from their
			 // UTF-8 bytes.
			 urlEncodedEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return urlEncodedEntity;
	}

	/**
	 * Returns null for a null or empty reply, for text that is not a JSON object, or for a
	 * busiType outside Resp_BusiField, because that lookup throws before result is assigned. Once
	 * parsing succeeds, an array sized to the response table is returned. If a key is absent,
	 * getString throws, the loop stops, and that slot and all later ones stay null, so callers
	 * must null-check each slot they read.
	 */
	public String[] getResponseResult(int busiType, String strResp) {
		if (null == strResp || strResp.length() == 0) {
			return null;
		}

		String[] result = null;
		JSONObject retObj;
		try {
			retObj = new JSONObject(strResp);
			int len = Resp_BusiField[busiType].length;
			result = new String[len];
			JSONObject node;
			for (int i = 0; i < len; i++) {
				String[] nodes = Resp_BusiField[busiType][i].mPath.split("/");
				node = null;
				// With the single-segment paths in the tables this loop never runs, so node falls
				// back to retObj below.
				for (int j = 0; j < (nodes.length - 1); j++) {
					node = (JSONObject) retObj.get(nodes[j]);
				}
				if (null == node) {
					node = retObj;
				}
				String retTmp = node.getString(nodes[nodes.length - 1]);
				// A decoding failure is only logged, and the raw text stays in the slot.
				switch (Resp_BusiField[busiType][i].mEncodeType) {
				case ENCODE_BASE64:
					try {
						byte[] bt = Base64.decode(retTmp);
						retTmp = new String(bt, "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				result[i] = retTmp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
