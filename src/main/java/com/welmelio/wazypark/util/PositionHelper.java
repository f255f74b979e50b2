/*
 * Thin wrapper over the positions DAO that DAOFactory supplies for the given context: each method
 * forwards one call to that DAO and turns its result into a boolean success flag or an ArrayList
 * of HistoricPosition.
 */
package com.welmelio.wazypark.util;

import android.content.Context;

import com.welmelio.wazypark.db.DAOFactory;
import com.welmelio.wazypark.db.dao.DAOPositions;
import com.welmelio.wazypark.model.HistoricPosition;

import java.util.ArrayList;

public class PositionHelper {

  private static final String PREFIX = PositionHelper.class.getName() + ".";

  /**
   * Failure marker; addPosition likewise treats any negative DAO result as failure.
   */
  public static final int ERROR = -1;

  /*****************************************************************************
   * Attributes
   *******************************************************************************/

  Context mContext;

  private DAOPositions mDao;

  /*****************************************************************************
   * Constructor
   *******************************************************************************/

  public PositionHelper(Context context) {
    mContext = context;
    mDao = DAOFactory.getDAOPositions(mContext);
  }

  /*****************************************************************************
   * Position Management
   *******************************************************************************/

  public boolean addPosition(HistoricPosition pos) {
    // True when the DAO returns zero or more, so 0 or 7 give true and -1 gives false.
    return mDao.addPosition(pos) >= 0;
  }

  public void clearPositions() {
    mDao.clear();
  }

  public ArrayList<HistoricPosition> getPositions() {
    // The cast assumes the DAO's getAll returns an ArrayList; any other List type would throw
    // ClassCastException here.
    return (ArrayList<HistoricPosition>) mDao.getAll();
  }

}
