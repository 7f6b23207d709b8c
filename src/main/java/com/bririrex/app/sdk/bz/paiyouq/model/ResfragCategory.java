/*
 * A serializable story category with weight, type, count and a list of its latest stories;
 * compareTo orders categories by weight.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 片段的分类
 * 
 * @ClassName: ResfragCategory
 */
public class ResfragCategory implements Comparable<ResfragCategory>, Serializable {
	private static final long serialVersionUID = -5651421703512524701L;
	public static final int   TOP_TYPE = 1; //精选
	public long                 id;
	public String               title;
	public String               des;
	public int                  weight;
	/** 分类类型  0:全部 1：精选 **/
	public int                  type;
	public int                  count;
	public ArrayList<Resfrag> topResFrag = new ArrayList<Resfrag>();//最新故事集合
	/**
	 * A category of weight 5 sorts before one of weight 3, because a larger weight returns -1; any
	 * category also sorts ahead of null.
	 */
	@Override
	public int compareTo(ResfragCategory obj) {
		if(obj == null) {
			return -1;
		}
		if (this.weight > obj.weight) {
			return -1;
		}else if (this.weight < obj.weight) {
			return 1;
		}
		return 0;
	}
}
