/*
 * Pagination window over a result list of known size: the constructor derives the page count, then
 * the zero-based first and last indexes of the requested page, and callers attach the page's rows
 * with setContent. setStart and setEnd read pageNum, so they must run after setPageNum; changing
 * size or page through the setters does not recompute them.
 */
package com.lornenia.net.mode;

import java.util.List;

public class PageBean<T> {

	private List<T> content;

	private int pageNum;
	/** 当前页 */
	private int currentPage;
	/** 每页条数 */
	private int pageSize;
	/** 结果总数 */
	private int resultSize;

	private int start;

	private int end;

	public PageBean(int resultSize, int currentPage, int pageSize) {
		super();
		this.currentPage = currentPage;
		this.pageSize = pageSize;
		this.resultSize = resultSize;

		this.setPageNum();
		this.setStart();
		this.setEnd();
	}

	public int getPageNum() {
		return pageNum;
	}

	/**
	 * Ceiling division: 23 results at 10 per page gives mod 3, so (23-3)/10+1 = 3 pages; a
	 * pageSize of zero throws ArithmeticException.
	 */
	public void setPageNum() {
		int pageMod = resultSize % pageSize;
		if (pageMod == 0) {
			this.pageNum = resultSize / pageSize;
		} else {
			this.pageNum = (resultSize - pageMod) / pageSize + 1;
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getResultSize() {
		return resultSize;
	}

	public void setResultSize(int resultSize) {
		this.resultSize = resultSize;
	}

	public int getStart() {
		return this.start;
	}

	/**
	 * A current page at or past the last is clamped to the last page: with 3 pages of 10, page 5
	 * starts at 20; with no results the start is 0.
	 */
	public void setStart() {
		if (currentPage < pageNum) {
			this.start = (currentPage - 1) * pageSize;
		} else {
			this.start = Math.max(this.pageNum - 1, 0) * pageSize;
		}
	}

	public int getEnd() {
		return this.end;
	}

	/**
	 * End counts whole pages, so it can pass resultSize-1: the last of 3 pages at 10 per page ends
	 * at 29 even with 23 results, and with no results it is -1.
	 */
	public void setEnd() {
		if (currentPage < pageNum) {
			this.end = currentPage * pageSize - 1;
		} else {
			this.end = (this.pageNum) * pageSize - 1;
		}
	}

	public List<T> getContent() {
		return content;
	}

	public void setContent(List<T> content) {
		this.content = content;
	}

	public boolean hasNext() {
		boolean retVal = false;

		if (currentPage + 1 <= pageNum) {
			retVal = true;
		}
		return retVal;
	}

	public boolean hasUp() {
		boolean retVal = false;
		if (currentPage - 1 >= 1) {
			retVal = true;
		}
		return retVal;
	}
}
