package com.bririrex.app.sdk.transport.listener;

import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.HashSet;

/**
 * Http请求监听
 */
public abstract class OnHttpRequestCreateListener {
	private Collection<String> hosts;
	private boolean enabled = true;
	
	public OnHttpRequestCreateListener(Collection<String> hosts){
		updateHosts(hosts);
	}
	
	public final void updateHosts(Collection<String> hosts){
		// Copies into a new set so later changes to the caller's collection have no effect; null
		// gives an empty set.
		Collection<String> hostsNew = new HashSet<String>();
		if(hosts != null){
			hostsNew.addAll(hosts);
		}
		this.hosts = hostsNew;
	}
	
	public final void cleanHosts(){
		hosts = new HashSet<String>();
	}
	
	/**
	 * Prefix match against each host string, so an entry must hold the URL start as written,
	 * scheme included; false whenever disabled or with no hosts.
	 */
	public final boolean match(String url){
		if(!enabled){
			return false;
		}
		for(String host : hosts){
			if(url.startsWith(host)){
				return true;
			}
		}
		return false;
	}
	
    /**
     * Http请求创建
     * @param courseId 课程ID
     * @param method Get Post Delete等
     * @param url 请求
     */
    public abstract void onRequestCreate(int courseId, String method, String url);
    
    /**
     * Http请求码
     * @param courseId 课程ID
     * @param method Get Post Delete等
     * @param url 请求
     * @param res http请求响应
     * @param urlConnection http请求
     */
    public abstract void onResponseCode(int courseId, String method, String url, int res, HttpURLConnection urlConnection);
    
    /**
     * Http响应内容
     * @param courseId 课程ID
     * @param method Get Post Delete等
     * @param url 请求
     * @param body 响应内容
     */
    public abstract void onResponseBody(int courseId, String method, String url, String body);

	/**
	 * Turning off makes match() return false without losing the host list.
	 */
	public final void setEnable(boolean enable) {
		this.enabled = enable;
	}
}
