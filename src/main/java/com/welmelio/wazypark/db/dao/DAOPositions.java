/*
 * Operations for reading, adding and clearing stored positions.
 */
package com.welmelio.wazypark.db.dao;

import com.welmelio.wazypark.model.HistoricPosition;

import java.util.List;

public interface DAOPositions {

	public List<HistoricPosition> getAll();
	public int addPosition(HistoricPosition pos);
	public void clear();
}
