/*
 * Holds SQL keyword fragments that the data sources concatenate into where clauses. Most are
 * padded with spaces on both sides so adjacent pieces stay separate tokens. For example, payload +
 * EQUALS + QUESTION_MARK becomes "payload =  ? ". The data sources implement this interface so
 * they can use the constants without qualifying them.
 */
package com.welmelio.wazypark.db.dao;

public interface DAO {

	public static final String OPEN_BRACKET = " ( ";
	public static final String CLOSE_BRACKET = " ) ";
	public static final String APOSTROPHE = "'";
	public static final String WHERE = " where ";
	public static final String INSERT = " insert ";
	public static final String INTO = " into ";
	public static final String COMMA = ", ";
	/**
	 * The placeholder that each data source fills from its whereArgs array, so values are bound by
	 * the database rather than spliced into the SQL text.
	 */
	public static final String QUESTION_MARK = " ? ";
	public static final String VALUES = " values ";
	public static final String CREATE_TABLE = " create table ";
	public static final String TEXT = " text ";
	public static final String INTEGER = " integer ";
	public static final String BLOB = " blob ";
	public static final String PRIMARY_KEY = " primary key ";
	/**
	 * Used with MIN_OR_EQ and AND to build an inclusive millis range for removePrev.
	 */
	public static final String GREAT_OR_EQ = " >= ";
	public static final String MIN_OR_EQ = " <= ";
	public static final String AUTOINCREMENT = " autoincrement ";
	public static final String SELECT = " select ";
	public static final String FROM = " from ";
	public static final String EQUALS = " = ";
	public static final String IF_NOT_EXISTS = " if not exists ";
	public static final String DESC = " DESC ";
	public static final String ASC = " ASC ";
	public static final String ORDER_BY = " order by ";
	public static final String ADD_COLUMN = " add column ";
	public static final String ALTER_TABLE = " alter table ";
	public static final String DEFAULT = " default ";
	public static final String NULL = " NULL ";
	public static final String COUNT = " count ";
	public static final String AS = " as ";
	public static final String GROUP_BY = " group by ";
	public static final String SEMICOLON = "; ";
	public static final String DECIMAL = " decimal ";
	public static final String PLUS_MARK = " + ";
	public static final String STAR_MARK = " * ";
	public static final String NOT = " not ";
	public static final String LIMIT = " limit ";
	public static final String FLOAT = " float ";
	public static final String ABS = " ABS ";
	public static final String AND = " and ";
	public static final String INSERT_OR_REPLACE = " Insert or Replace into ";
	
}
