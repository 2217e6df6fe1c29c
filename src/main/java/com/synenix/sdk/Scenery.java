package com.synenix.sdk;

public enum Scenery {
	DEFAULT, // 默认场景
	TELPHONE, // 手机场景
	RECOG, // 识别场景
	SEMANTIC, // 语义场景
}
