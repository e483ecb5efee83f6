/*
 * Runs the settings screen. It has a title bar with back and about buttons, rows that open the
 * reminder, feedback and more-apps screens, and a login row. Three checkboxes show whether Sina
 * Weibo, Renren and QZone are authorized, and a recommended-apps widget sits below. initUI wires
 * the fixed controls once in onCreate. updateView runs from onResume and after each dialog or auth
 * callback: it reads the live token and login state, sets every checkbox and the login row from
 * it, and reattaches the listeners that depend on that state. Because onResume follows onCreate,
 * the checkbox fields are assigned before updateView uses them.
 */
package com.cyveren.fitness;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveren.fitness.widget.TitleBar;
import com.cyveren.helper.social.QZone;
import com.cyveren.helper.social.RenrenHelper;
import com.cyveren.helper.social.SimpleRenrenAuthListener;
import com.cyveren.helper.social.SinaWeibo;
import com.cyveren.helper.social.WeiboHelper;
import com.cyveren.helper.user.UserInfo;
import com.cyveren.helper.widgets.RecommendAppsWidget;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseActivity {

    /**
     * QZone singleton shared with the checkbox handlers. Its satisfyConditions() decides whether
     * QQ counts as authorized.
     */
    private QZone qzone;
    /**
     * Renren client built in onCreate from RenrenHelper's app credentials. It is used both to test
     * token validity and to authorize or log out.
     */
    private Renren renren;

    private CheckBox sinaCheckBox;
    private CheckBox renrenCheckBox;
    private CheckBox qqCheckBox;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_setting);
        qzone = QZone.getInstance(context);
        renren = new Renren(RenrenHelper.API_KEY, RenrenHelper.API_SECRET,
                RenrenHelper.API_ID, context);
        initUI();
    }

    private void initUI() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TextView centerView = (TextView) View.inflate(context,
                R.layout.v_title_text, null);
        centerView.setText(R.string.setting_title);
        titleBar.addCenterView(centerView);

        Button leftView = (Button) View.inflate(context,
                R.layout.v_title_left_button, null);
        titleBar.addLeftView(leftView);
        leftView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finish();
            }
        });

        Button aboutButton = (Button) View.inflate(context,
                R.layout.v_title_about_button, null);
        titleBar.addRightView(aboutButton);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // The about dialog has only a confirm button with no listener, so pressing it just
                // dismisses the dialog.
                new AlertDialog.Builder(context).setTitle(R.string.about_title)
                        .setMessage(R.string.aboutText)
                        .setPositiveButton("确定", null).show();
            }
        });

        // 我的提醒
        findViewById(R.id.setting_layout_remind)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        // Each navigation row starts its screen through the shared context field
                        // instead of this activity directly.
                        context.startActivity(new Intent(context,
                                RemindActivity.class));
                    }
                });

        // 帮助反馈
        findViewById(R.id.setting_layout_feedback)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        context.startActivity(new Intent(context,
                                FeedbackActivity.class));
                    }
                });

        // 更多应用
        findViewById(R.id.setting_btn_tools_more)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        context.startActivity(new Intent(context,
                                MoreAppsActivity.class));
                    }
                });
        // Only the views are looked up here; updateView sets their checked state and click
        // listeners.
        sinaCheckBox = (CheckBox) findViewById(R.id.setting_checkbox_sina);
        renrenCheckBox = (CheckBox) findViewById(R.id.setting_checkbox_renren);
        qqCheckBox = (CheckBox) findViewById(R.id.setting_checkbox_qq);
        initTools();
    }

    @Override
    public void free() {
    }

    /**
     * Syncs the screen with the real account state rather than trusting the checkboxes. A CheckBox
     * toggles itself on click before its listener runs, so every path that leaves the state
     * unchanged, such as the negative dialog button, calls updateView to undo that toggle.
     */
    private void updateView() {
        // Each checkbox follows its own service's check: token validity for Sina, access-token
        // validity for Renren, and satisfyConditions() for QZone.
        if (SinaWeibo.isTokenCorrect(context)) {
            sinaCheckBox.setChecked(true);
        } else {
            sinaCheckBox.setChecked(false);
        }
        if (renren.isAccessTokenValid()) {
            renrenCheckBox.setChecked(true);
        } else {
            renrenCheckBox.setChecked(false);
        }
        if (qzone.satisfyConditions()) {
            qqCheckBox.setChecked(true);
        } else {
            qqCheckBox.setChecked(false);
        }
        // The login row's labels and click action are swapped here because they depend on whether
        // a user is logged in. setOnClickListener replaces the previous listener, so repeated
        // calls leave a single listener.
        if (UserInfo.getInstance(context).hasLogin()) {
            ((TextView) findViewById(R.id.setting_text_username))
                    .setText(UserInfo.getInstance(context).nick);
            ((TextView) findViewById(R.id.setting_text_login))
                    .setText("登出");
            findViewById(R.id.setting_layout_login)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示").setMessage(
                                            "确认退出登录吗？")
                                    .setNegativeButton("返回", null)
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Deletes the stored user info, then redraws so the
                                                    // row switches to the logged-out label and the login
                                                    // action.
                                                    UserInfo.getInstance(
                                                            context)
                                                            .delete();
                                                    updateView();
                                                }
                                            })
                                    .show();
                        }
                    });
        } else {
            ((TextView) findViewById(R.id.setting_text_username))
                    .setText("登录豆果网");
            ((TextView) findViewById(R.id.setting_text_login))
                    .setText("登录");
            findViewById(R.id.setting_layout_login)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            // Returning from LoginActivity passes through onResume, whose
                            // updateView picks up a successful login.
                            context.startActivity(new Intent(context,
                                    LoginActivity.class));
                        }
                    });
        }
        // When Sina is already authorized, the click asks before revoking. Otherwise it starts
        // authorization and fetches the Weibo user's info once a token arrives.
        sinaCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (SinaWeibo.isTokenCorrect(context)) {
                    new AlertDialog.Builder(context).setTitle("提示")
                            .setMessage(
                                    "确认取消新浪微博授权吗？")
                            .setNegativeButton("返回",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int which) {
                                            // Declining the revoke re-checks the box, undoing the
                                            // toggle the click made.
                                            updateView();
                                        }
                                    })
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int which) {
                                            // Removes the stored Sina token; the following
                                            // updateView then sees it as invalid and unchecks the
                                            // box.
                                            SinaWeibo.deleteToken(context);
                                            updateView();
                                        }
                                    })
                            .show();
                } else {
                    WeiboHelper.reqAccessToken(context,
                            new WeiboHelper.RequestTokenListener() {
                                @Override
                                public void onCompleted() {
                                    // Looks up the user by SinaWeibo.userId. The success callback
                                    // ignores the returned JSON; only a failure is reported to the
                                    // user.
                                    WeiboHelper.getUserInfo(context,
                                            SinaWeibo.userId,
                                            new WeiboHelper.RequestUserInfoListener() {
                                                @Override
                                                public void onCompleted(
                                                        final String json) {
                                                }

                                                @Override
                                                public void onFailed() {
                                                    // runOnUiThread makes sure the toast is shown on the
                                                    // UI thread, whichever thread calls onFailed.
                                                    runOnUiThread(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(
                                                                            context,
                                                                            R.string.WeiboExceptionPoint,
                                                                            Toast.LENGTH_SHORT)
                                                                            .show();
                                                                }
                                                            });

                                                }
                                            });
                                    // Runs right after the user-info request starts, without
                                    // waiting for it, so the checkbox reflects the new token at
                                    // once.
                                    updateView();
                                }

                                @Override
                                public void onFailed() {
                                    // A failed token request leaves the stored state as it was,
                                    // and updateView resets the checkbox to match.
                                    updateView();
                                }
                            });
                }
            }
        });
        renrenCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Chooses between revoke and authorize by session-key validity.
                if (renren.isSessionKeyValid()) {
                    new AlertDialog.Builder(context).setTitle("提示")
                            .setMessage(
                                    "确认取消人人网授权吗？")
                            .setNegativeButton("返回",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int which) {
                                            // Cancelling the Renren revoke puts the checkbox back
                                            // to checked.
                                            updateView();
                                        }
                                    })
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int which) {
                                            // Logs out of Renren with this screen's context;
                                            // updateView then re-reads the access-token state for
                                            // the box.
                                            renren.logout(context);
                                            updateView();
                                        }
                                    })
                            .show();
                } else {
                    // Each override calls the SimpleRenrenAuthListener behaviour first, then
                    // records a "renren_auth" analytics event and refreshes the checkbox.
                    // Completion records "0", a cancelled login records "1", and a cancelled
                    // authorization passes the integer 1.
                    RenrenAuthListener listener = new SimpleRenrenAuthListener(
                            context, "User Agent Flow") {
                        @Override
                        public void onComplete(final Bundle values) {
                            super.onComplete(values);
                            updateView();
                            MobclickAgent.onEvent(context, "renren_auth",
                                    "0");
                        }

                        @Override
                        public void onCancelLogin() {
                            super.onCancelLogin();
                            MobclickAgent.onEvent(context, "renren_auth",
                                    "1");
                            updateView();
                        }

                        @Override
                        public void onCancelAuth(final Bundle values) {
                            super.onCancelAuth(values);
                            MobclickAgent.onEvent(context, "renren_auth", 1);
                            updateView();
                        }

                    };
                    // The Renren authorization asks for the send_invitation and publish_feed
                    // permissions.
                    String[] permissions = { "send_invitation",
                            "publish_feed" };
                    renren.authorize(context, permissions, listener);
                }
            }
        });
        qqCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (qzone.satisfyConditions()) {
                    new AlertDialog.Builder(context).setTitle("提示")
                            .setMessage("确认取消QQ空间授权吗？")
                            .setNegativeButton("返回",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int which) {
                                            // Cancelling the QZone revoke puts the checkbox back
                                            // to checked.
                                            updateView();
                                        }
                                    })
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int which) {
                                            // Logs out of QZone; updateView then re-reads
                                            // satisfyConditions() to set the box.
                                            qzone.logout();
                                            updateView();
                                        }
                                    })
                            .show();
                } else {
                    // Both outcomes of the QZone OAuth flow refresh the view, so the box ends up
                    // checked only if satisfyConditions() holds afterwards.
                    qzone.auth(new QZone.OAuthListener() {
                        @Override
                        public void onFailed() {
                            updateView();

                        }

                        @Override
                        public void onCompelete() {
                            updateView();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, for example from LoginActivity
        // or an authorization page, so the state shown is current.
        updateView();
    }

    /**
     * Adds the view of a new RecommendAppsWidget to the tools layout. initUI calls it once, after
     * the checkboxes are looked up.
     */
    private void initTools() {
        LinearLayout toolsLayout = (LinearLayout) findViewById(
                R.id.setting_layout_tools_mine);
        RecommendAppsWidget recommendAppsWidget = new RecommendAppsWidget(
                context);
        toolsLayout.addView(recommendAppsWidget.getView());
    }
}
