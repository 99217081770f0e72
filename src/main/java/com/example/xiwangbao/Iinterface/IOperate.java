package com.example.xiwangbao.Iinterface;

import java.util.Map;

public interface IOperate {
	/**
	 * 
	 * @param map 数据
	 * @param operate 操作的类型
	 */
	public void btnOperate(Map<String, Object> map,String operate);
}
