/*
 * Job that sends a pending parking exit, stored under the "dateParking" key, to the
 * "ServicesService/ExitGS" endpoint. A reply with status 1 clears the key and cancels every job of
 * this app's scheduler. With nothing stored, the job finishes without asking to be rescheduled.
 */
package com.welmelio.wazypark.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.os.Build;
import android.text.TextUtils;

import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespParkingExit;
import com.welmelio.wazypark.util.Common;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NetworkJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        boolean needsRecheck = false;
        // Sends the pending parking exit, if any
        if (!TextUtils.isEmpty(Common.getStorage(this).getString("dateParking", ""))) {
            RestConn restConn = new RestConn();
            restConn.makeConnAsync(getApplicationContext(), "ServicesService/ExitGS", false, Common.getStorage(getApplicationContext()).getString("dateParking", ""), RespParkingExit.class, new RestConn.ConnListener() {
                @Override
                public void onConnectionComplete(Object object) {
                    RespParkingExit respParkingExit = (RespParkingExit)object;
                    if (respParkingExit != null) {
                        // Only status 1 acts. A null reply or any other status leaves the key for
                        // a later run.
                        switch (respParkingExit.getStatus()) {
                            case 1:
                                Common.getStorage(getApplicationContext()).remove("dateParking");
                                JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                                jobScheduler.cancelAll();
                                break;
                        }
                    }
                }
            });
            // Called as soon as the request has started, asking to be rescheduled; the reply is
            // handled later by the listener.
            jobFinished(jobParameters, true);
            needsRecheck = true;
        } else {
            jobFinished(jobParameters, false);
        }
        return needsRecheck;
    }
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the scheduler to reschedule a job that was stopped early.
        return true;
    }
}
