package com.lornenia.net.mode.room;

import java.io.Serializable;

/**
 * 会诊室用户，随Intent传给文件插件
 */
public class User implements Serializable {
}
