/*
 * Shows a crash screen after a native crash. setContext must be called before onNativeCrashed,
 * which launches this activity from the stored context. On screen, the report button runs a
 * LogTask behind a non-cancelable progress dialog; if the task hasn't finished after three
 * seconds, the dialog is dismissed, the task cancelled and a failure alert shown. readAllOf and
 * getMobileInfo are static helpers that turn an input stream and the Build constants into text.
 */
package com.veldavia.gcld.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltatec.android.c3k.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 描述: 全局异常处理者<br>
 */
public class CrashHandler extends Activity {
    public final static String TAG = "CrashHandler";

    /**
     * Static and null until setContext runs, so onNativeCrashed throws NullPointerException if
     * called first.
     */
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * 发生异常时，创建一个Activity来处理
     */
    public static void onNativeCrashed() {
        Log.e("crash", "dump file Folder. 1");
        // The exception is only printed, never thrown, to log the stack trace of the crashing
        // call.
        RuntimeException rte = new RuntimeException("crashed here." );
        rte.printStackTrace();
        // 启动处理人员
        context.startActivity(new Intent(context, CrashHandler.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.crash_title);
        setContentView(R.layout.crashhandler);
        // 程序异常信息
        TextView throwable = (TextView) findViewById(R.id.crashText);
        throwable.setText(getString(R.string.crash_tip));
        final Button reportButton = (Button) findViewById(R.id.report);
        Button closeButton = (Button) findViewById(R.id.close);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = new ProgressDialog(CrashHandler.this);
                progressDialog.setMessage(getString(R.string.getting_log));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // LogTask gets both this activity and the static context.
                final AsyncTask<Void, Void, Void> logTask = new LogTask(
                        CrashHandler.this, context, progressDialog).execute();
                // postDelayed runs the check on the UI thread after 3000 ms; if the task has
                // already finished by then, this does nothing.
                reportButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (logTask.getStatus() != AsyncTask.Status.FINISHED) {
                            progressDialog.dismiss();
                            logTask.cancel(true);
                            new AlertDialog.Builder(CrashHandler.this).setMessage(R.string.get_log_faild)
                                    .setCancelable(true).setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    }
                }, 3000);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashHandler.this.finish();
            }
        });
    }


    static String readAllOf(InputStream is) throws IOException {

        // Reads with an 8096-character buffer.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is),
                8096);
        StringBuilder sb = new StringBuilder();
        for (;;) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            // Every line gets "\n" appended, so the result ends with a newline and an empty stream
            // gives "".
            sb.append(line).append("\n");
        }
        return sb.toString();
    }
    /**
     * 获取手机参数信息
     *
     * @return 参数名和值1=值1<br>
     *         参数名2=值2<br>
     *         参数名3=值3<br>
     */
    public static String getMobileInfo() {
        StringBuffer sb = new StringBuffer();
        try {
            // Only static fields are kept, each written as name=value followed by <br/>. A null
            // field makes toString throw, and the outer catch then ends the loop, returning only
            // the pairs gathered before it.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                if (!Modifier.isStatic(field.getModifiers())) continue;
                // setAccessible lets private static fields be read as well.
                field.setAccessible(true);
                String name = field.getName();  // 参数名
                String value = field.get(null).toString(); // 参数值
                sb.append(name + "=" + value).append("<br/>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
