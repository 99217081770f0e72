/*
 * Keeps one shared instance, created lazily by getInstance, whose fields carry a sell result, a
 * selected trading record, a trading list, a buy object and a generic map from one screen to the
 * next. Values persist until overwritten, so a reader sees whatever the last setter stored,
 * possibly null.
 */
package com.example.xiwangbao.consts;

import com.example.xiwangbao.bean.Buy;
import com.example.xiwangbao.bean.SellApply;
import com.example.xiwangbao.bean.TradingRecords;
import com.example.xiwangbao.ui.activity.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * 单例持久化数据
 * 
 */
public class AppSingleton {
	SellApply sellApply;
	TradingRecords tradingItem;
	List<TradingRecords> tradingList;
	Buy buy;
	Map<String, Object> map;

	static AppSingleton singleton = null;
	static WeakReference<BaseActivity> show;

	public static AppSingleton getInstance(BaseActivity _show) {
		// Each call replaces the stored weak reference with the caller, even when the instance
		// already exists.
		show = new WeakReference<BaseActivity>(_show);
		if (singleton == null) {
			singleton = new AppSingleton();
		}
		return singleton;
	}

	public SellApply getSellApply() {
		return sellApply;
	}

	public void setSellApply(SellApply sellApply) {
		this.sellApply = sellApply;
	}

	public TradingRecords getTradingItem() {
		return tradingItem;
	}

	public void setTradingItem(TradingRecords tradingItem) {
		this.tradingItem = tradingItem;
	}

	public List<TradingRecords> getTradingList() {
		return tradingList;
	}

	public void setTradingList(List<TradingRecords> tradingList) {
		this.tradingList = tradingList;
	}

	public Buy getBuy() {
		return buy;
	}

	public void setBuy(Buy buy) {
		this.buy = buy;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
