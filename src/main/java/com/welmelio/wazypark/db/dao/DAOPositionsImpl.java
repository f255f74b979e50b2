/*
 * Implements the position operations by passing each call straight to a PositionsDataSource
 * created from the context.
 */
package com.welmelio.wazypark.db.dao;

import android.content.Context;

import com.welmelio.wazypark.db.datasource.PositionsDataSource;
import com.welmelio.wazypark.model.HistoricPosition;

import java.util.List;

public class DAOPositionsImpl implements DAOPositions{

	private PositionsDataSource mDataSource;
	
	public DAOPositionsImpl(Context ctx) {
		mDataSource = new PositionsDataSource(ctx);
	}
	@Override
	public List<HistoricPosition> getAll() {

		// May be null: the data source returns null when no rows exist or when the read fails.
		return mDataSource.getPositions();
	}

	@Override
	public int addPosition(HistoricPosition pos) {
		return mDataSource.insert(pos);
	}

	@Override
	public void clear() {
		mDataSource.clear();
	}

}
