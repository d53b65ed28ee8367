/*
 * Entity for one system code, holding a name, an English name, a numeric type code, a sort order
 * and a link to its parent. Its children sit in an ORMLite ForeignCollection, so codes form a
 * tree. Identity comes from the inherited id alone, and equals, hashCode and toString all use only
 * that id.
 */
package com.zenlevio.ivd.entity.sys;

import com.j256.ormlite.dao.ForeignCollection;
import com.lornenia.entity.BaseEntity;

/**
 * 系统代码
 */

public class SysCode extends BaseEntity {

	/*名称*/
	private String name;
	/*英文名称*/
	private String enName;
	/*类型编码 1 是类型  2 是属性 */
	private int typeCode;
	/*类型名称*/
	private String typeName;
	/*菜单排序*/
	private int codeOrder;
	/*父节点 */
	private SysCode parent;
	/*子节点 */
	private  ForeignCollection<SysCode> children;
	
	public  SysCode getParent() {
		return parent;
	}

	public void setParent( SysCode parent) {
		this.parent = parent;
	}
	
	public SysCode(String id) {
		this.id = id;
	}
	
	public SysCode() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}
	
	public int getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}

	/**
	 * Derives the label from typeCode on every call, overwriting the stored field: 1 gives the
	 * type label and 2 the attribute label. Any other code returns whatever setTypeName last
	 * stored, or null if it was never set.
	 */
	public String getTypeName() {
		
		if(typeCode == 1) {
			typeName = "类型";
		} else if( typeCode == 2 )
			typeName = "属性";
		
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getCodeOrder() {
		return codeOrder;
	}

	public void setCodeOrder(int codeOrder) {
		this.codeOrder = codeOrder;
	}

	public ForeignCollection<SysCode> getChildren() {
		return children;
	}

	public void setChildren( ForeignCollection<SysCode> children) {
		this.children = children;
	}

	/**
	 * Hashes only the id, to match equals; a null id hashes to 0.
	 */
	@Override
	public int hashCode() {
		int hash = 0;
		hash += (id != null ? id.hashCode() : 0);
		return hash;
	}

	/**
	 * Equal when the other object is a SysCode with the same id, whatever its other fields. Two
	 * codes whose ids are both null count as equal.
	 */
	@Override
	public boolean equals(Object object) {
		
		if (!(object instanceof SysCode)) {
			return false;
		}
		
		SysCode other = (SysCode) object;
		if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
			return false;
		}
		
		return true;
	}

	@Override
	public String toString() {
		return this.getClass().getName() + "[id=" + id + "]";
	}
	
	

}
