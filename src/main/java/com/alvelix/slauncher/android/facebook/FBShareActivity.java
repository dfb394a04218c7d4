/*
 * Lets the user post a photo, with an optional message, to Facebook. onCreate ties a
 * UiLifecycleHelper to the session status callback and loads an image from a file path in the
 * intent, scaled to at most 512. It also loads any preset message, and each lifecycle method
 * forwards to the helper. A share click goes through performPublish, which records a PendingAction
 * and either runs it at once when publish permission is held or asks for that permission first.
 * The waiting action then runs from handlePendingAction, either when the token is updated or when
 * user info arrives. postPhoto uploads the bitmap in the background and reports the outcome in an
 * alert.
 */
package com.alvelix.slauncher.android.facebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.alvelix.slauncher.R;
import com.alvelix.slauncher.data.ImageScale;
import com.alvelix.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FBShareActivity extends FragmentActivity {
    /**
     * Permission looked for in the session's granted permissions and requested from Facebook
     * before an upload.
     */
    private static final String PERMISSION = "publish_actions";

    /**
     * Bundle key under which the enum name of pendingAction is saved and restored across activity
     * recreation.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.AlveLix.slauncher:PendingAction";

    private Button btnShare;
    private TextView greeting;
    private GraphUser mUser;
    private EditText txtMessage;
    /**
     * Share request waiting for a permission grant, NONE when nothing waits; read and reset by the
     * click path, the session callback and the user-info callback.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    private LoginButton loginButton;
    private UiLifecycleHelper uiHelper;
    ImageView imageView;
    Bitmap bitmap = null;

    /**
     * Computed once in onCreate; performPublish only falls back on it when there is no session or
     * the session is not open.
     */
    private boolean canPresentShareDialog;

    protected Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper must receive every lifecycle call below (resume, pause, save, activity
        // result, destroy) so session changes reach callback and dialog results reach
        // onActivityResult.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        // Restores the action saved in onSaveInstanceState, so a share that was waiting on a
        // permission prompt can still run after recreation.
        if (savedInstanceState != null) {
            String name = savedInstanceState
                    .getString(PENDING_ACTION_BUNDLE_KEY);
            pendingAction = PendingAction.valueOf(name);
        }
        mContext = getApplicationContext();

        setContentView(R.layout.sgame_facebook_share);

        txtMessage = (EditText) findViewById(R.id.post_message);
        greeting = (TextView) findViewById(R.id.greeting);

        btnShare = (Button) findViewById(R.id.btnFacebookPost);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onClickShare();
            }
        });

        loginButton = (LoginButton) findViewById(R.id.login_button);
        // When login completes and user data arrives, the shared session is updated, the greeting
        // refreshed and any waiting share is run.
        loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                mUser = user;
                FacebookSession.UpdateSession(Session.getActiveSession(), user);
                updateUI();
                handlePendingAction();
            }
        });

        imageView = (ImageView) this.findViewById(R.id.picture);
        canPresentShareDialog = FacebookDialog.canPresentShareDialog(this,
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG);

        Intent intent = getIntent();
        // The image arrives as a file path string under EXTRA_STREAM; decoding with a max size of
        // 512 bounds the bitmap's memory use.
        String fileImage = intent.getStringExtra(Intent.EXTRA_STREAM);

        try {
            if (fileImage != null) {
                File file = new File(fileImage);
                ImageScale imgScale = new ImageScale();
                imgScale.maxsize = 512;
                bitmap = ImageLoader.decodeFile(file, imgScale);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
            if (intent.hasExtra("message")) {
                txtMessage.setText(intent.getStringExtra("message"));
            }
        } catch (Exception e) {

        }
        // Sets the share button and greeting from whatever session is active at startup.
        updateUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        updateUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);

        // Saved by enum name so that valueOf in onCreate can rebuild the same constant.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of share dialogs tracked through the helper come back here and are shown as
        // alerts; login and permission results also pass through the helper.
        uiHelper.onActivityResult(requestCode, resultCode, data,
                new FacebookDialog.Callback() {
                    @Override
                    public void onError(FacebookDialog.PendingCall pendingCall,
                            Exception error, Bundle data) {
                        showAlert("Error", error.toString());
                    }

                    @Override
                    public void onComplete(
                            FacebookDialog.PendingCall pendingCall, Bundle data) {
                        showAlert("Success", "");
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    private void onSessionStateChange(Session session, SessionState state,
            Exception exception) {

        // A cancelled or refused permission prompt drops the waiting share and tells the user;
        // OPENED_TOKEN_UPDATED, which follows a granted new-permissions request, runs it instead.
        if (pendingAction != PendingAction.NONE
                && (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
            new AlertDialog.Builder(FBShareActivity.this)
                    .setTitle(R.string.sgame_cancelled)
                    .setMessage(R.string.permission_not_granted)
                    .setPositiveButton(R.string.sgame_ok, null).show();
            pendingAction = PendingAction.NONE;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            handlePendingAction();
        }
        updateUI();
    }

    /**
     * The share button is enabled only while the active session is open; the greeting shows the
     * name only once mUser has been fetched and is cleared when the session is closed.
     */
    private void updateUI() {
        Session session = Session.getActiveSession();
        boolean enableButtons = (session != null && session.isOpened());

        btnShare.setEnabled(enableButtons);

        if (enableButtons) {
            if (mUser != null) {
                greeting.setText(getString(R.string.sgame_hello_user,
                        mUser.getName()));
            }
        } else {
            greeting.setText(null);
        }
    }

    @SuppressWarnings("incomplete-switch")
    private void handlePendingAction() {
        // Cleared before running so a successful action leaves NONE; postPhoto sets it back to
        // SHARE_PHOTO when permission is still missing.
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but
        // we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
        case SHARE_PHOTO:
            postPhoto();
            break;
        }
    }

    /**
     * On success the post id is read from the returned graph object and formatted with message
     * into the success text; otherwise the Facebook error message is shown.
     */
    private void showPublishResult(String message,
            GraphObject result, FacebookRequestError error) {
        String title = null;
        String alertMessage = null;
        if (error == null) {
            title = getString(R.string.sgame_success);
            String id = result.cast(GraphObjectWithId.class).getId();
            alertMessage = getString(R.string.sgame_successfully_posted_post,
                    message, id);
        } else {
            title = getString(R.string.sgame_error);
            alertMessage = error.getErrorMessage();
        }
        showAlert(title, alertMessage);
    }

    /**
     * Typed view over a graph object so its id field can be read.
     */
    private interface GraphObjectWithId extends GraphObject {
        String getId();
    }

    private enum PendingAction {
        NONE, SHARE_PHOTO
    }

    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * False when there is no active session.
     */
    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null
                && session.getPermissions().contains(PERMISSION);
    }

    /**
     * With an open session lacking permission, pendingAction becomes SHARE_PHOTO and permissions
     * are requested, and the later OPENED_TOKEN_UPDATED callback runs it. With permission, it runs
     * now. With no session or a closed one, it runs only when canPresentShareDialog is true.
     */
    private void performPublish(PendingAction action) {
        Session session = Session.getActiveSession();
        if (session != null) {
            pendingAction = action;
            if (hasPublishPermission()) {
                // We can do the action right away.
                handlePendingAction();
                return;
            } else if (session.isOpened()) {
                // We need to get new permissions, then complete the action when we get called back.
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
                        this, PERMISSION));
                return;
            }
        }

        if (canPresentShareDialog) {
            pendingAction = action;
            handlePendingAction();
        }
    }

    private void onClickShare() {
        performPublish(PendingAction.SHARE_PHOTO);
    }

    /**
     * Builds an Open Graph action carrying the message and the bitmap as an image attachment, then
     * presents the Facebook share dialog; tracking the pending call routes its result to
     * onActivityResult.
     */
    private void sharePhoto() {
        OpenGraphAction action = GraphObject.Factory
                .create(OpenGraphAction.class);
        List<Bitmap> images = new ArrayList<Bitmap>();
        if (bitmap != null) {
            images.add(bitmap);
        }
        action.setProperty("message", txtMessage.getText());

        FacebookDialog shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(this, action, "game", "message")
        		.setImageAttachmentsForAction(images,true)
                .build();
        uiHelper.trackPendingDialogCall(shareDialog.present());
    }

    /**
     * When no bitmap was loaded, an alert is shown and nothing is uploaded.
     */
    private void postPhoto() {
        if (hasPublishPermission()) {
            if (bitmap == null) {
                showAlert("Message",
                        "Chưa có ảnh để chia sẻ");
                return;
            }

            // The upload runs in the background; its callback re-enables the button and shows the
            // result.
            Request request = Request.newUploadPhotoRequest(
                    Session.getActiveSession(), bitmap, new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            btnShare.setEnabled(true);

                            showPublishResult("Post Photo", response.getGraphObject(), response.getError());
                        }
                    });
            String msg = txtMessage.getText().toString();
            msg = msg.trim();
            // The text is sent as the "message" parameter only when it is non-blank after
            // trimming, so blank text posts the photo alone.
            if (msg.length() > 0) {
                request.getParameters().putString("message", msg);
            }
            request.executeAsync();

            // Disabled once the request is started so a second upload cannot begin before the
            // callback.
            btnShare.setEnabled(false);
        } else {
            // Without publish permission the share stays pending until a later session callback
            // runs it.
            pendingAction = PendingAction.SHARE_PHOTO;
        }
    }

    private void showAlert(String title, String message) {

        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.sgame_ok, null).show();
    }
}
