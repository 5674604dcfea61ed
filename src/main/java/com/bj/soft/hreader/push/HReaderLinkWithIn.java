/*
 * Serializable holder for one string, the action URL of an in-app link.
 */
package com.bj.soft.hreader.push;

import java.io.Serializable;

/**
 * app内部链接类型
 * 
 */
public class HReaderLinkWithIn implements Serializable {
	private static final long serialVersionUID = -7026611487640507318L;
	public String mActionURL;
}
