package com.zenlevio.ivd.entity.reservation;

import com.lornenia.entity.BaseEntity;

/**
 * 预约所附的检查报告图片
 */
public class ImageReport extends BaseEntity {
}
