/*
 * Shows one received message with its sender and any attached entries, and at once sends the
 * sender a packet built from the local name, the message number and MainApplication.IP. onCreate
 * takes the message from the launching intent or, when flagged new, from MainApplication, then
 * builds a FileReceiver over the four file lists. It wires three buttons: reply opens
 * SenderActivity, close finishes, and the file button runs a checklist dialog that leads to
 * FileActivity. onActivityResult takes the chosen directory, passes the selected entries to
 * fileReceiver.sub and broadcasts a receive request for them. onStart and onStop register and
 * unregister this class with MainApplication.
 */
package com.misavex.android.ipmsg.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misavex.android.FlurryAgentUtil;
import com.misavex.android.Util;
import com.misavex.android.ad.Ad;
import com.misavex.android.ipmsg.MainApplication;
import com.misavex.android.ipmsg.R;
import com.misavex.android.ipmsg.model.FileReceiver;
import com.mobclick.android.MobclickAgent;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;

import eldetor.constant.GlobalConstant;
import eldetor.message.MsgSender;
import eldetor.model.MsgPack;
import eldetor.utils.NetUtil;

public class ReceiverActivity extends Activity {

    private Ad ad;
    private MainApplication mainApplication;
    private String no;
    private String name;
    private String ip;
    private String msg;
    private LinearLayout list_root;
    private Button closeButton;
    private TextView fromTextView;
    private Button getFileButton;
    private TextView msgTextView;
    private Button sendButton;
    private String fileMsg;
    private ArrayList<String> fileNoList;
    private ArrayList<String> fileNameList;
    private ArrayList<String> fileLenList;
    private ArrayList<String> fileKindList;
    private FileReceiver fileReceiver;

    @Override
    protected void onStart() {
        FlurryAgentUtil.start(this);
        // mainApplication is assigned in onCreate, which the framework runs before onStart, so it
        // is set here.
        mainApplication.addActivity(ReceiverActivity.class);
        super.onStart();
    }

    @Override
    protected void onStop() {
        mainApplication.subActivity(ReceiverActivity.class);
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
        setContentView(R.layout.receiver);
        mainApplication = ((MainApplication) getApplication());
        try {
            list_root = (LinearLayout) findViewById(R.id.list_root);
            ad = new Ad(this);
            // The Ad view is inserted at index 0 so it sits above every view the receiver layout
            // declares.
            list_root.addView(ad.init(), 0);
            fromTextView = (TextView) findViewById(R.id.fromTextView);
            getFileButton = (Button) findViewById(R.id.getFileButton);
            msgTextView = (TextView) findViewById(R.id.msgTextView);
            sendButton = (Button) findViewById(R.id.sendButton);
            closeButton = (Button) findViewById(R.id.closeButton);
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Reply and close each get half the screen width, e.g. 240 px each on a 480 px
            // display.
            sendButton.getLayoutParams().width = dm.widthPixels / 2;
            closeButton.getLayoutParams().width = dm.widthPixels / 2;
            Bundle bundle = this.getIntent().getExtras();
            // A positive "new" flag switches to the bundle MainApplication holds, but only when
            // hasMessage() reports at least one; otherwise the intent's own extras are read.
            if (bundle.getInt("intent_bundle_message_new") > 0 && mainApplication.hasMessage() > 0) {
                bundle = mainApplication.getMessage();
            }
            // The number is kept as a decimal string because it is reused in the reply packet and
            // as the package value in the file broadcast.
            no = Long.toString(bundle.getLong("intent_bundle_message_no"));
            name = bundle.getString("intent_bundle_message_name");
            ip = bundle.getString("intent_bundle_message_ip");
            msg = bundle.getString("intent_bundle_message_text");
            fileMsg = bundle.getString("intent_bundle_message_files");
            fileNoList = bundle.getStringArrayList("intent_bundle_message_files_no");
            fileNameList = bundle.getStringArrayList("intent_bundle_message_files_name");
            fileLenList = bundle.getStringArrayList("intent_bundle_message_files_len");
            fileKindList = bundle.getStringArrayList("intent_bundle_message_files_kind");
            // The four lists are index-aligned per attached entry, and FileReceiver reports them
            // as separate directory and file counts.
            fileReceiver = new FileReceiver(fileNoList, fileNameList, fileLenList, fileKindList);
            fromTextView.setText(this.getString(R.string.receiver_title, name, ip, Util.date2String(new Date(), "yyyy-MM-dd HH:mm:ss")));
            // The label format follows which counts are non-zero, e.g. 1 directory and 3 files
            // picks receiver_directory_file. With neither count the button is hidden.
            if (fileReceiver.directorySize() > 0 && fileReceiver.fileSize() > 0) {
                getFileButton.setText(this.getString(R.string.receiver_directory_file, fileReceiver.directorySize(), fileReceiver.fileSize()));
                getFileButton.setVisibility(View.VISIBLE);
            } else if (fileReceiver.directorySize() > 0 && fileReceiver.fileSize() == 0) {
                getFileButton.setText(this.getString(R.string.receiver_directory, fileReceiver.directorySize()));
                getFileButton.setVisibility(View.VISIBLE);
            } else if (fileReceiver.directorySize() == 0 && fileReceiver.fileSize() > 0) {
                getFileButton.setText(this.getString(R.string.receiver_file, fileReceiver.fileSize()));
                getFileButton.setVisibility(View.VISIBLE);
            } else {
                getFileButton.setVisibility(View.GONE);
            }
            msgTextView.setText(msg);
            SharedPreferences sp = this.getSharedPreferences("ipmsg", Context.MODE_PRIVATE);
            String localName = sp.getString("name", "android");
            String localIp = MainApplication.IP;
            DatagramSocket socket = NetUtil.getSocket();
            // System.currentTimeMillis() >> 10 divides milliseconds by 1024, e.g. 2048000 gives
            // 2000. This packet goes out once per onCreate, before any button is pressed.
            MsgPack pack = new MsgPack(1L, System.currentTimeMillis() >> 10, localName, localName, 48, no, "", localIp);
            MsgSender sender = new MsgSender();
            sender.sendMsg(socket, pack, InetAddress.getByName(ip), GlobalConstant.IPMSG_DEFAULT_PORT);
            sendButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // SenderActivity gets the original text, which it quotes line by line. This
                    // screen finishes, so going back does not return to it.
                    Intent intent = new Intent(ReceiverActivity.this, SenderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("user_name", name);
                    bundle.putString("user_ip", ip);
                    bundle.putString("intent_bundle_message_text", msg);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    ReceiverActivity.this.finish();
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ReceiverActivity.this.finish();
                }
            });
            getFileButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Every remaining entry starts checked and chosen, so the array length must
                    // equal the number of names fileReceiver.names() returns.
                    boolean[] temp = new boolean[fileReceiver.directorySize() + fileReceiver.fileSize()];
                    // Emptying the selection first means the loop below rebuilds it from nothing,
                    // one addFiles call per index.
                    fileReceiver.removeFiles();
                    for (int i = 0; i < temp.length; i++) {
                        temp[i] = true;
                        fileReceiver.addFiles(fileReceiver.no(i));
                    }
                    new AlertDialog.Builder(ReceiverActivity.this).setTitle(R.string.receiver_file_choose)
                            .setMultiChoiceItems(fileReceiver.names(), temp, new DialogInterface.OnMultiChoiceClickListener() {
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    // The dialog position maps back to an entry number through
                                    // fileReceiver.no(which), keeping the selection in step with
                                    // the check boxes.
                                    String no = fileReceiver.no(which);
                                    if (isChecked == true) {
                                        fileReceiver.addFiles(no);
                                    } else {
                                        fileReceiver.subFiles(no);
                                    }
                                }
                            }).setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty selection only shows a toast. Otherwise
                                    // FileActivity opens with flag "0" and request code 0, and its
                                    // result is handled in onActivityResult.
                                    if (fileReceiver.getFiles().size() > 0) {
                                        Intent intent = new Intent(ReceiverActivity.this, FileActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("intent_bundle_choose_file_flag", "0");
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 0);
                                    } else {
                                        Toast.makeText(ReceiverActivity.this, R.string.receiver_file_choose, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }).setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create().show();
                }
            });
        } catch (Exception e) {
            Log.d("aob_ipmsg", e.getMessage(), e);
            // An exception with no cause shows its own message. One with a cause falls back to the
            // generic error_text.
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
            // The request code is not compared, so any RESULT_OK result with a non-empty directory
            // list starts a receive, and only its first directory is used.
            if (resultCode == RESULT_OK) {
                ArrayList<String> directory = intent.getExtras().getStringArrayList("intent_bundle_choose_directory");
                if (directory.size() > 0) {
                    fileReceiver.setReceiverDirectory(directory.get(0));
                    Toast.makeText(this, R.string.receiver_file_ing, Toast.LENGTH_LONG).show();
                    // Each selected number is passed to fileReceiver.sub before the counts are
                    // read again for the label.
                    ArrayList<String> files = fileReceiver.getFiles();
                    for (String file : files) {
                        fileReceiver.sub(file);
                    }
                    // Unlike onCreate, this always uses the combined format, e.g. with counts 0
                    // and 2. Once both counts reach 0 the button is disabled.
                    getFileButton.setText(getString(R.string.receiver_directory_file, fileReceiver.directorySize(), fileReceiver.fileSize()));
                    if (fileReceiver.directorySize() + fileReceiver.fileSize() == 0) {
                        getFileButton.setEnabled(false);
                    }
                    // The broadcast carries the sender ip, the fileMsg string, the message number
                    // no, the chosen directory and the selected numbers.
                    Intent _intent = new Intent("intent_action_service_receiver_file");
                    Bundle _bundle = new Bundle();
                    _bundle.putString("intent_action_service_receiver_file_ip", ip);
                    _bundle.putString("intent_action_service_receiver_file_msg", fileMsg);
                    _bundle.putString("intent_action_service_receiver_file_package", no);
                    _bundle.putString("intent_action_service_receiver_file_directory", fileReceiver.getReceiverDirectory());
                    // A copy goes out, since removeFiles() below clears the selection list itself.
                    _bundle.putStringArrayList("intent_action_service_receiver_file_files", new ArrayList<String>(files));
                    _intent.putExtras(_bundle);
                    sendBroadcast(_intent);
                    // The selection is cleared after the broadcast; the next dialog chooses every
                    // remaining entry again.
                    fileReceiver.removeFiles();
                }
            }
        } catch (Exception e) {
            Log.e("aob_ipmsg", e.getMessage(), e);
        }
    }

    private void error(String error) {
        // A null or empty message falls back to error_text. Confirming the dialog finishes the
        // activity.
        String _error = Util.isEmpty(error) == true ? this.getString(R.string.error_text) : error;
        new AlertDialog.Builder(this).setTitle(R.string.error_title).setMessage(_error)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ReceiverActivity.this.finish();
                    }
                }).show();
    }
}
