package com.zenlevio.ivd.entity.base;

import com.lornenia.entity.BaseEntity;

/**
 * 疾病编码（ICD10）
 */
public class DiseaseCode extends BaseEntity {
}
