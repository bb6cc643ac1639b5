package com.velbedor.busiManager;

/** one field of a business request or response **/
public class BusiField {
	// 字段路径，以"/"分隔节点
	public String mPath;
	// 数据类型：BusiManager.A, N, S ... ANS
	public int mDataType;
	// 最大长度
	public int mLen;
	// 是否定长
	public boolean mFixedLength;
	// 编码方式
	public int mEncodeType = BusiManager.ENCODE_NONE;

	public BusiField(String path, int dataType, int len, boolean fixedLength) {
		mPath = path;
		mDataType = dataType;
		mLen = len;
		mFixedLength = fixedLength;
	}
}
