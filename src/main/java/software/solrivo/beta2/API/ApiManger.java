/*
 * Limits an action to one pass every two minutes by keeping, in private shared preferences, the
 * epoch second after which the next call may pass.
 */
package software.solrivo.beta2.API;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

public class ApiManger {
    private Context context;
    private SharedPreferences Requests;
    private SharedPreferences.Editor Requests_edit;

    public ApiManger(Context context)
    {
        this.context = context;
        Requests = context.getSharedPreferences("content_"+"apiManger",Context.MODE_PRIVATE);
        Requests_edit = Requests.edit();

    }

    private long getCurrentTime()
    {
       return System.currentTimeMillis()/1000;
    }
    public boolean isMinutesGone()
    {
        // With nothing stored the deadline reads as 0, so the first call passes. At now=1000 it
        // stores 1120, and calls up to second 1120 return false.
        if (getCurrentTime()>Requests.getLong("lastReq",0))
        {
            Requests_edit.putLong("lastReq",getCurrentTime()+getTime(2)).commit();
            return true;
        }else
            {
                return false;
            }


    }
    private long getTime(int x)
    {
        //MINUTES

         return  TimeUnit.MINUTES.toSeconds(x);
    }

     public interface callTypes
     {

     }



}
