/*
 * Composes a message to one user, optionally quoting the text being answered and attaching files
 * and directories chosen in FileActivity. fileButton opens FileActivity, and its result in
 * onActivityResult replaces the file and directory lists and relabels the button. msgButton builds
 * a MsgPack from those lists and the typed text, then sends it through a DatagramSocket to the
 * user's ip on GlobalConstant.IPMSG_DEFAULT_PORT. When anything is attached, a FileDaemonServer is
 * started before sending, and it is stopped only if sending throws. onStart and onStop register
 * and unregister this class with MainApplication.
 */
package com.misavex.android.ipmsg.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misavex.android.FlurryAgentUtil;
import com.misavex.android.Util;
import com.misavex.android.ad.Ad;
import com.misavex.android.ipmsg.MainApplication;
import com.misavex.android.ipmsg.R;
import com.mobclick.android.MobclickAgent;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

import eldetor.constant.GlobalConstant;
import eldetor.daemon.FileDaemonServer;
import eldetor.message.MsgSender;
import eldetor.model.MsgPack;
import eldetor.utils.NetUtil;

public class SenderActivity extends Activity {

    private Ad ad;
    private MainApplication mainApplication;
    /**
     * Both lists start empty, so msgButton sends plain text until a FileActivity result replaces
     * them.
     */
    private ArrayList<String> file = new ArrayList<String>();
    private ArrayList<String> directory = new ArrayList<String>();
    private LinearLayout list_root;
    private TextView sendTextView;
    private EditText msgEditText;
    private Button fileButton;
    private Button msgButton;
    private FileDaemonServer fileDaemonServer;

    @Override
    protected void onStart() {
        FlurryAgentUtil.start(this);
        // mainApplication is assigned in onCreate, which runs before onStart, so it is set here.
        mainApplication.addActivity(SenderActivity.class);
        super.onStart();
    }

    @Override
    protected void onStop() {
        mainApplication.subActivity(SenderActivity.class);
        FlurryAgentUtil.stop(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.sender);
        mainApplication = ((MainApplication) getApplication());
        try {
            list_root = (LinearLayout) findViewById(R.id.list_root);
            ad = new Ad(this);
            list_root.addView(ad.init(), 0);
            sendTextView = (TextView) findViewById(R.id.sendTextView);
            msgEditText = (EditText) findViewById(R.id.msgEditText);
            fileButton = (Button) findViewById(R.id.fileButton);
            msgButton = (Button) findViewById(R.id.msgButton);
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // File and send buttons each take half the screen width, e.g. 360 px each on a 720 px
            // display.
            fileButton.getLayoutParams().width = dm.widthPixels / 2;
            msgButton.getLayoutParams().width = dm.widthPixels / 2;
            Bundle bundle = getIntent().getExtras();
            String name = bundle.getString("user_name");
            // ip is final because the msgButton listener captures it.
            final String ip = bundle.getString("user_ip");
            String msg = bundle.getString("intent_bundle_message_text");
            sendTextView.setText(this.getString(R.string.sender_title, name, ip));
            if (Util.isEmpty(msg) == false) {
                // Non-empty incoming text passes through Util.stringBlank and then reply(), which
                // prefixes every line with ">".
                msgEditText.setText(this.reply(Util.stringBlank(msg)));
            }
            msgEditText.requestFocus();
            fileButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(SenderActivity.this, FileActivity.class);
                    Bundle bundle = new Bundle();
                    // FileActivity opens with flag "1" and request code 0, and its result comes
                    // back in onActivityResult.
                    bundle.putString("intent_bundle_choose_file_flag", "1");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }
            });
            msgButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        DatagramSocket socket = NetUtil.getSocket();
                        MsgSender sender = new MsgSender();
                        boolean flag = false;
                        MsgPack pack = null;
                        // Directories go first, then files, e.g. 1 directory and 2 files give an
                        // array of 3 with the directory at index 0.
                        if (directory.size() > 0 || file.size() > 0) {
                            String[] files = new String[directory.size() + file.size()];
                            int n = 0;
                            for (String _directory : directory) {
                                files[n++] = _directory;
                            }
                            for (String _file : file) {
                                files[n++] = _file;
                            }
                            pack = new MsgPack(files, ip, msgEditText.getText().toString());
                            // The daemon starts before the packet is sent, and this field keeps
                            // only the most recent one.
                            fileDaemonServer = new FileDaemonServer();
                            fileDaemonServer.start();
                        } else {
                            // Without attachments the packet is built from 288 alone and carries
                            // the typed text as its extra.
                            pack = new MsgPack(288);
                            pack.setExtra(msgEditText.getText().toString());
                        }
                        if (pack != null) {
                            flag = sender.sendMsg(socket, pack, InetAddress.getByName(ip), GlobalConstant.IPMSG_DEFAULT_PORT);
                        }
                        // The send result only chooses the toast; the activity finishes either
                        // way.
                        if (flag == true) {
                            Toast.makeText(SenderActivity.this, SenderActivity.this.getString(R.string.sender_success), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SenderActivity.this, SenderActivity.this.getString(R.string.sender_failure), Toast.LENGTH_LONG).show();
                        }
                        SenderActivity.this.finish();
                    } catch (Exception e) {
                        // On an exception, a daemon started for this send is stopped, and the
                        // activity stays open for another try.
                        if (fileDaemonServer != null) {
                            fileDaemonServer.stop();
                        }
                        Toast.makeText(SenderActivity.this, SenderActivity.this.getString(R.string.sender_failure), Toast.LENGTH_LONG).show();
                        Log.e("aob_ipmsg", e.getMessage(), e);
                    }
                }
            });
        } catch (Exception e) {
            Log.d("aob_ipmsg", e.getMessage(), e);
            // An exception with no cause shows its own message; one with a cause shows the generic
            // error_text.
            if (e.getCause() == null) {
                this.error(e.getMessage());
            } else {
                this.error(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            if (resultCode == RESULT_OK) {
                Bundle bundle = intent.getExtras();
                file = bundle.getStringArrayList("intent_bundle_choose_file");
                directory = bundle.getStringArrayList("intent_bundle_choose_directory");
                // The label follows which counts are non-zero, e.g. 2 directories and 0 files
                // picks sender_directory. Both zero restores the default label.
                if (directory.size() > 0 && file.size() > 0) {
                    fileButton.setText(this.getString(R.string.sender_directory_file, directory.size(), file.size()));
                } else if (directory.size() > 0 && file.size() == 0) {
                    fileButton.setText(this.getString(R.string.sender_directory, directory.size()));
                } else if (directory.size() == 0 && file.size() > 0) {
                    fileButton.setText(this.getString(R.string.sender_file, file.size()));
                } else {
                    fileButton.setText(this.getString(R.string.button_sender_file));
                }
            } else {
                // A non-OK result resets the label, but the lists chosen earlier are kept and
                // still sent.
                fileButton.setText(this.getString(R.string.button_sender_file));
            }
        } catch (Exception e) {
            Log.e("aob_ipmsg", e.getMessage(), e);
        }
    }

    private void error(String error) {
        String _error = Util.isEmpty(error) == true ? this.getString(R.string.error_text) : error;
        new AlertDialog.Builder(this).setTitle(R.string.error_title).setMessage(_error)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SenderActivity.this.finish();
                    }
                }).show();
    }

    private String reply(String msg) {
        // Each line gets a ">" prefix and a newline, e.g. "hi\nok" becomes ">hi\n>ok\n". split
        // drops trailing empty strings, so "a\n" gives ">a\n". Any exception returns the input
        // unchanged.
        try {
            if (Util.isEmpty(msg) == false) {
                String[] args = msg.split("\n");
                StringBuilder sb = new StringBuilder();
                for (String line : args) {
                    sb.append(">").append(line).append("\n");
                }
                msg = sb.toString();
            }
        } catch (Exception e) {
        }
        return msg;
    }
}
