/*
 * Holds the amount, type and time of one wallet entry, all as strings.
 */
package com.zenlevio.ivd.entity.pay;

import com.lornenia.entity.BaseEntity;

/**
 * 钱包明细；MyWalletActivity把它原样转成JSON交给网页
 */
public class Deal extends BaseEntity {
	private String amount;// 金额
	private String dealType;// 收入、提现
	private String dealDate;// 交易时间
}
