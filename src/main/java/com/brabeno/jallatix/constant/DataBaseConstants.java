package com.brabeno.jallatix.constant;

/**
 * 数据库操作常量类
 */
public class DataBaseConstants
{
	/**
	 * 数据库名称
	 */
	public static final String DATABASE_NAME = "crazy.db";
	

	
	/**
	 * 教师表
	 */
	public static final String TABLE_NAME_TEACHER = "teacher";


}
