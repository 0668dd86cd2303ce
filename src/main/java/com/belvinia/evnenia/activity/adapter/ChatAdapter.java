/*
 * Binds a list of chat messages to RecyclerView rows, with one left-side layout per received
 * message kind and one right-side layout for the user's own messages. getItemType turns each
 * message into a view type, createDataViewHolder builds the matching holder, and
 * bindDataViewHolder sends each row to a binder for its kind. The binders share the host's click
 * and long-click listeners, one looping ValueAnimator for the recording pulse, an image loader and
 * a voice download queue. Voice binding can rewrite a message's file path, save it to MessageDb
 * and queue a download. Image binding tags each ImageView with its source so that late Glide
 * results for recycled rows are dropped.
 */
package com.belvinia.evnenia.activity.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.entity.CommentMessage;
import com.belvinia.evnenia.entity.ImageMessage;
import com.belvinia.evnenia.entity.LocationMessage;
import com.belvinia.evnenia.entity.Message;
import com.belvinia.evnenia.entity.TextMessage;
import com.belvinia.evnenia.entity.TipsMessage;
import com.belvinia.evnenia.entity.UpdradeMessage;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.entity.VoiceMessage;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.ImageUrlUtils;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.image.Type;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.manager.CacheManager;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.customfont.EmojiTextView;
import com.belvinia.evnenia.voice.FileDownloadQueue;

import app.chat.db.MessageDb;
import app.chat.db.UserSettings;
import app.config.StoragePaths;

import java.io.File;
import java.util.ArrayList;

public class ChatAdapter extends HeaderAndFooterAdapter {

    /**
     * Set through setLongClickListener and read by every row's long-click handler. Inner listeners
     * reach it through ChatAdapter.this where a local variable has the same name.
     */
    OnMessageLongClickListener longClickListener;
    private Activity context;
    private ActivityImageLoader imageLoader;
    private LayoutInflater inflater;
    /**
     * Raw list holding Message objects. Each read casts its element to Message, so a foreign
     * element fails at that cast.
     */
    private ArrayList messages;
    /**
     * A single animator shared by every own-voice row that is recording. initAnimator creates it
     * once in the constructor, so it is never null when a row is bound.
     */
    private ValueAnimator recordingAnimator;
    /**
     * Indicator view the shared animator last drove. A non-recording bind compares its own
     * indicator against it to decide whether to cancel the pulse.
     */
    private View animatedIndicator;
    private OnMessageClickListener clickListener;
    private FileDownloadQueue voiceDownloader;
    /**
     * Read once in the constructor and never refreshed. Own-message rows show this user's avatar
     * instead of the message's sender.
     */
    private User currentUser;

    /**
     * Keeps the list reference it is given rather than a copy. Later changes the caller makes to
     * that list are seen by the adapter once it is notified. The constructor also builds the image
     * loader, the inflater, the download queue and the animator, which every binder relies on.
     */
    public ChatAdapter(Activity act, ArrayList data) {
        context = act;
        messages = data;
        imageLoader = new ActivityImageLoader(act);
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The queue gets a Handler bound to the thread running the constructor, along with this
        // adapter.
        voiceDownloader = new FileDownloadQueue(act, new Handler(), this);
        currentUser = UserSettings.Companion.getInstanceLazy().getUserOrDefault();
        initAnimator();
    }

    /**
     * May stay unset. Every long-click handler checks for null before calling it.
     */
    public void setLongClickListener(OnMessageLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * May stay unset. Every click handler checks for null before calling it.
     */
    public void setClickListener(OnMessageClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getDataCount() {
        // A null list counts as empty, so getItemType and getMessage also treat it as having no
        // rows.
        return messages == null ? 0 : messages.size();
    }

    /**
     * A received image of type 1 gives view type 1, while an own image gives 9. Each binder and
     * createDataViewHolder depend on the same numbering.
     */
    @Override
    public int getItemType(int position) {
        if (getDataCount() > 0) {
            Message message = (Message) messages.get(position);
            int type = message.getType();
            // own messages use their type shifted by 8
            return message.isSelf() ? type + 8 : type;
        } else {
            // With no data this reports 6. bindDataViewHolder still returns early in that case,
            // because getMessage gives null.
            return 6;
        }
    }

    /**
     * Switches on the same type that picked the holder in createDataViewHolder, which is what
     * makes each cast match. A shared binder handles the left and right variant of a kind. It then
     * checks for the Sending subclass to add send state.
     */
    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Message message = getMessage(position);
        // Only an empty or null list makes getMessage return null.
        if (message == null) return;

        switch (getItemType(position)) {
            case 0:
            case 8:
                bindTextMessage((TextViewHolder) holder, message, position);
                break;
            case 2:
            case 10:
                bindVoiceMessage((VoiceViewHolder) holder, message, position);
                break;
            case 1:
            case 9:
                bindImageMessage((ImageViewHolder) holder, message, position);
                break;
            case 3:
            case 11:
                bindLocationMessage((LocationViewHolder) holder, message, position);
                break;
            // Comment, update and tips rows appear only in their received form. Types 4, 6 and 7
            // have no case here with 8 added.
            case 4:
                bindCommentMessage((CommentViewHolder) holder, message, position);
                break;
            case 6:
                bindUpdateMessage((UpdateViewHolder) holder, message, position);
                break;
            case 7:
                bindTipsMessage((TipsViewHolder) holder, message);
                break;
            default:
                break;
        }
    }

    /**
     * Received types 0 to 3 get left layouts and base holders. Own types 8 to 11 get right layouts
     * and Sending subclasses, which add fail-icon and progress views. Comment, update and tips
     * have one layout each.
     */
    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.chat_item_text_left, parent, false);
                return new TextViewHolder(view);
            case 8:
                view = inflater.inflate(R.layout.chat_item_text_right, parent, false);
                return new SendingTextViewHolder(view);
            case 2:
                view = inflater.inflate(R.layout.chat_item_voice_left, parent, false);
                return new VoiceViewHolder(view);
            case 10:
                view = inflater.inflate(R.layout.chat_item_voice_right, parent, false);
                return new SendingVoiceViewHolder(view);
            case 1:
                view = inflater.inflate(R.layout.chat_item_image_left, parent, false);
                return new ImageViewHolder(view);
            case 9:
                view = inflater.inflate(R.layout.chat_item_image_right, parent, false);
                return new SendingImageViewHolder(view);
            case 3:
                view = inflater.inflate(R.layout.chat_item_location_left, parent, false);
                return new LocationViewHolder(view);
            case 11:
                view = inflater.inflate(R.layout.chat_item_location_right, parent, false);
                return new SendingLocationViewHolder(view);
            case 4:
                view = inflater.inflate(R.layout.chat_item_comment, parent, false);
                return new CommentViewHolder(view);
            case 6:
                view = inflater.inflate(R.layout.chat_item_updrade, parent, false);
                return new UpdateViewHolder(view);
            case 7:
                view = inflater.inflate(R.layout.chat_item_tip, parent, false);
                return new TipsViewHolder(view);
        }
        // Any view type without a case above returns null.
        return null;
    }

    /**
     * Comment rows show the comment text, a link title built from a string resource, and the
     * timestamp. Only the sender's avatar is shown, since these rows exist only in left form.
     */
    private void bindCommentMessage(CommentViewHolder holder, Message message, int position) {
        final CommentMessage commentMessage = (CommentMessage) message;
        holder.commentText.setText(commentMessage.getCommentContent());
        holder.linkTitle.setText(String.format(context.getString(R.string.chat_comment_link_title), commentMessage.getLinkTitle()));
        // Every binder scales createTime down by 1000 before passing it to formatShortTime.
        holder.timeText.setText(StringUtils.formatShortTime(message.getCreateTime() / 1000));
        holder.timeText.setVisibility(message.isShowTime() ? View.VISIBLE : View.GONE);

        // Only the first row gets 10dp of top padding above its timestamp. The else branch resets
        // the padding to zero, because a recycled holder that once showed position 0 would
        // otherwise keep the extra space.
        if (position == 0) {
            holder.timeText.setPadding(0, UiUtils.dpToPx(context, 10), 0, 0);
        } else {
            holder.timeText.setPadding(0, 0, 0, 0);
        }

        // The avatar, the reply text and the link container all report the same comment message.
        // Unlike the other binders, the root view gets no click listener here.
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onMessageClick(v, commentMessage);
            }
        };
        holder.avatar.setOnClickListener(itemClick);
        holder.replyText.setOnClickListener(itemClick);
        holder.linkContainer.setOnClickListener(itemClick);

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ChatAdapter.this.longClickListener != null) ChatAdapter.this.longClickListener.onMessageLongClick(v, commentMessage);
                // Returning true consumes the long press, so the click listener of the same view
                // does not also run on release.
                return true;
            }
        };
        // Only the link container answers a long press on comment rows.
        holder.linkContainer.setOnLongClickListener(longClickListener);

        loadAvatar(message.getUser(), holder.avatar);
    }

    /**
     * Sets the timestamp and listeners, then adds send progress for own rows, then loads the
     * avatar, and last starts the image load.
     */
    private void bindImageMessage(ImageViewHolder holder, Message message, int position) {
        final ImageMessage imageMessage = (ImageMessage) message;
        holder.timeText.setText(StringUtils.formatShortTime(message.getCreateTime() / 1000));
        holder.timeText.setVisibility(message.isShowTime() ? View.VISIBLE : View.GONE);

        if (position == 0) {
            holder.timeText.setPadding(0, UiUtils.dpToPx(context, 10), 0, 0);
        } else {
            holder.timeText.setPadding(0, 0, 0, 0);
        }

        // This local listener shadows the field of the same name, so the inner class must use
        // ChatAdapter.this to reach the host's listener.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatAdapter.this.clickListener != null) ChatAdapter.this.clickListener.onMessageClick(v, message);
            }
        };
        holder.rootView.setOnClickListener(clickListener);
        holder.avatar.setOnClickListener(clickListener);
        holder.imageView.setOnClickListener(clickListener);

        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onMessageLongClick(v, message);
                }
                return true;
            }
        });

        if (holder instanceof SendingImageViewHolder) {
            SendingImageViewHolder sendingHolder = (SendingImageViewHolder) holder;
            // A progress of -1 shows the fail icon. Values from 0 to 99 show a translucent mask
            // with the percentage. For example, 42 shows "42%", while 100 or more hides the mask.
            int percent = message.getSendProgress();
            sendingHolder.failIcon.setVisibility(percent == -1 ? View.VISIBLE : View.GONE);
            // Tapping the fail icon sends the same message to the host as a row tap does. The view
            // argument is the only thing that tells the two apart.
            sendingHolder.failIcon.setOnClickListener(clickListener);
            if (percent >= 0 && percent < 100) {
                int[] wh = imageMessage.getLoadWH(context);
                // The mask's backdrop is a bubble bitmap of the same load size as the image, with
                // alpha 100 out of 255. This lets the picture show through underneath.
                Drawable drawable = new BitmapDrawable(context.getResources(), com.belvinia.evnenia.util.ImageUtil.createBubbleBackground(context, wh[0], wh[1],
                        imageMessage.isSelf() ? Type.CHAT_RIGHT : Type.CHAT_LEFT));
                drawable.setAlpha(100);
                sendingHolder.progressMask.setBackgroundDrawable(drawable);
                sendingHolder.progressMask.setVisibility(View.VISIBLE);
                if (imageMessage.isSelf()) {
                    sendingHolder.progressMask.setPadding(0, 0, UiUtils.dpToPx(context, 6), 0);
                } else {
                    sendingHolder.progressMask.setPadding(UiUtils.dpToPx(context, 6), 0, 0, 0);
                }
                sendingHolder.progressText.setText(percent + "%");
            } else {
                sendingHolder.progressMask.setVisibility(View.GONE);
            }
        }

        loadAvatar(message.isSelf() ? currentUser : message.getUser(), holder.avatar);

        // load image bitmap
        loadImageBubble(imageMessage,holder.imageView);
    }

    /**
     * First paints a placeholder bubble sized by getLoadWH. It then picks a source and tags the
     * ImageView with it, and has Glide decode that source to a bitmap. When the bitmap arrives, it
     * is reshaped into a bubble only if the view still carries the same tag.
     */
    private void loadImageBubble(ImageMessage imageMessage, final ImageView imageView) {
        Type type = imageMessage.isSelf()?Type.CHAT_RIGHT:Type.CHAT_LEFT;
        int[] wh = imageMessage.getLoadWH(context);
        imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), com.belvinia.evnenia.util.ImageUtil.createBubbleWithIcon(context, wh[0], wh[1],
                type)));

        File f = new File(imageMessage.getFilePath());
        String url;
        // A file that exists but has zero length counts as absent. In that case the remote URL is
        // cropped to the same width and height as the placeholder.
        if (f.exists() && f.length() > 0) {
            url = f.getAbsolutePath();
            imageView.setTag(url);
        } else {
            url = ImageUrlUtils.toCropUrl(imageMessage.getUrl(),wh[0],wh[1]);
            imageView.setTag(url);
        }
        // With no source, the placeholder background stays and nothing is requested.
        if (TextUtils.isEmpty(url)) return;

        // No Glide request is started when the image loader reports its activity as invalid.
        if(imageLoader.isActivityInvalid()){
            return;
        }

        final Type bubbleType = type;
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {

            public void showBubble(Bitmap resource, Transition<? super Bitmap> transition) {
                Bitmap bubbleBitmap = com.belvinia.evnenia.util.ImageUtil.createBubbleBitmap(context, resource, bubbleType);
                imageView.setImageBitmap(bubbleBitmap);
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // A recycled ImageView may have been re-tagged for a different message while this
                // load was pending. Comparing tags drops such stale bitmaps.
                if (!url.equals(imageView.getTag())) return;
                showBubble(resource, transition);
            }
        });
    }

    /**
     * Location rows show the place text. Tapping the root, the avatar or the content container
     * reports the message.
     */
    private void bindLocationMessage(LocationViewHolder holder, Message message, int position) {
        final LocationMessage locationMessage = (LocationMessage) message;
        holder.locationText.setText(locationMessage.getLocation());
        holder.timeText.setText(StringUtils.formatShortTime(message.getCreateTime() / 1000));
        holder.timeText.setVisibility(message.isShowTime() ? View.VISIBLE : View.GONE);

        if (position == 0) {
            holder.timeText.setPadding(0, UiUtils.dpToPx(context, 10), 0, 0);
        } else {
            holder.timeText.setPadding(0, 0, 0, 0);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatAdapter.this.clickListener != null) ChatAdapter.this.clickListener.onMessageClick(v, message);
            }
        };
        holder.rootView.setOnClickListener(clickListener);
        holder.avatar.setOnClickListener(clickListener);
        holder.contentContainer.setOnClickListener(clickListener);
        holder.contentContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) longClickListener.onMessageLongClick(v, message);
                return true;
            }
        });

        if (holder instanceof SendingLocationViewHolder) {
            SendingLocationViewHolder sendingHolder = (SendingLocationViewHolder) holder;
            // The fail icon shows only at -1, and the spinner only while progress is 0 to 99. Both
            // stay hidden at 100.
            int progress = message.getSendProgress();
            sendingHolder.failIcon.setVisibility(progress == -1 ? View.VISIBLE : View.GONE);
            sendingHolder.progressBar.setVisibility(progress >= 0 && progress < 100 ? View.VISIBLE : View.GONE);

            sendingHolder.failIcon.setOnClickListener(clickListener);
        }

        loadAvatar(message.isSelf() ? currentUser : message.getUser(), holder.avatar);
    }

    /**
     * Update rows only come in left form, so the avatar is always the sender's.
     */
    private void bindUpdateMessage(UpdateViewHolder holder, Message message, int position) {
        final UpdradeMessage updradeMessage = (UpdradeMessage) message;
        holder.titleText.setText(updradeMessage.getText());
        holder.timeText.setText(StringUtils.formatShortTime(message.getCreateTime() / 1000));
        holder.timeText.setVisibility(message.isShowTime() ? View.VISIBLE : View.GONE);

        if (position == 0) {
            holder.timeText.setPadding(0, UiUtils.dpToPx(context, 10), 0, 0);
        } else {
            holder.timeText.setPadding(0, 0, 0, 0);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatAdapter.this.clickListener != null) ChatAdapter.this.clickListener.onMessageClick(v, message);
            }
        };
        holder.rootView.setOnClickListener(clickListener);
        holder.avatar.setOnClickListener(clickListener);
        holder.titleText.setOnClickListener(clickListener);

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ChatAdapter.this.longClickListener != null)
                    ChatAdapter.this.longClickListener.onMessageLongClick(v, message);
                // Returning false leaves the long press unhandled. The title's click listener then
                // also fires when the finger lifts.
                return false;
            }
        };
        holder.titleText.setOnLongClickListener(longClickListener);

        loadAvatar(message.getUser(), holder.avatar);
    }

    /**
     * Tips rows have no avatar or timestamp, only a line of text.
     */
    private void bindTipsMessage(TipsViewHolder holder, final Message message) {
        TipsMessage tipsMessage = (TipsMessage) message;
        String text = tipsMessage.getText();
        // Null or empty text is shown as an empty string. Without this, a recycled row could keep
        // the text it had before.
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        holder.tipsText.setText(text);
        // The empty listener makes the root view clickable, so it takes taps without reporting
        // them to the host.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.tipsText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) longClickListener.onMessageLongClick(v, message);
                // Returning false lets Android go on treating the press after the host is told
                // about it.
                return false;
            }
        });
    }

    /**
     * Text rows follow the same pattern as location rows: timestamp, tap and long-press listeners,
     * send state for own rows, then the avatar.
     */
    private void bindTextMessage(TextViewHolder holder, Message message, int position) {
        final TextMessage textMessage = (TextMessage) message;

        holder.contentText.setEmojiText(textMessage.getText(), 30);

        holder.timeText.setText(StringUtils.formatShortTime(message.getCreateTime() / 1000));
        holder.timeText.setVisibility(message.isShowTime() ? View.VISIBLE : View.GONE);

        if (position == 0) {
            holder.timeText.setPadding(0, UiUtils.dpToPx(context, 10), 0, 0);
        } else {
            holder.timeText.setPadding(0, 0, 0, 0);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatAdapter.this.clickListener != null) ChatAdapter.this.clickListener.onMessageClick(v, message);
            }
        };
        holder.rootView.setOnClickListener(clickListener);
        holder.avatar.setOnClickListener(clickListener);
        holder.contentText.setOnClickListener(clickListener);

        holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onMessageLongClick(v, message);
                }
                // Returning false means a long press on the text still lets its tap listener run
                // when the finger lifts.
                return false;
            }
        });
        if (holder instanceof SendingTextViewHolder) {
            SendingTextViewHolder sendingHolder = (SendingTextViewHolder) holder;
            int progress = message.getSendProgress();
            sendingHolder.failIcon.setVisibility(progress == -1 ? View.VISIBLE : View.GONE);
            sendingHolder.progressBar.setVisibility(progress >= 0 && progress < 100 ? View.VISIBLE : View.GONE);

            sendingHolder.failIcon.setOnClickListener(clickListener);
        }

        loadAvatar(message.isSelf() ? currentUser : message.getUser(), holder.avatar);
    }

    /**
     * Starts by making sure the audio is local. It then sets up the timestamp, listeners and send
     * or unread state, sizes the duration bubble by clip length, and picks a static or playing
     * speaker icon for the side.
     */
    private void bindVoiceMessage(VoiceViewHolder holder, Message message, int position) {
        final VoiceMessage voiceMessage = (VoiceMessage) message;
        // Runs on every bind, so a visible row whose audio file is missing queues its download as
        // soon as it is shown.
        downloadVoice(voiceMessage);

        holder.timeText.setText(StringUtils.formatShortTime(message.getCreateTime() / 1000));
        holder.timeText.setVisibility(message.isShowTime() ? View.VISIBLE : View.GONE);

        if (position == 0) {
            holder.timeText.setPadding(0, UiUtils.dpToPx(context, 10), 0, 0);
        } else {
            holder.timeText.setPadding(0, 0, 0, 0);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChatAdapter.this.clickListener != null) ChatAdapter.this.clickListener.onMessageClick(v, voiceMessage);
            }
        };
        holder.rootView.setOnClickListener(clickListener);
        holder.avatar.setOnClickListener(clickListener);
        holder.durationText.setOnClickListener(clickListener);

        holder.durationText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onMessageLongClick(v, voiceMessage);
                }
                return true;
            }
        });
        if (holder instanceof SendingVoiceViewHolder) {
            SendingVoiceViewHolder sendingHolder = (SendingVoiceViewHolder) holder;
            int progress = message.getSendProgress();
            sendingHolder.failIcon.setVisibility(progress == -1 ? View.VISIBLE : View.GONE);
            sendingHolder.failIcon.setOnClickListener(clickListener);

            sendingHolder.progressBar.setVisibility(progress >= 0 && progress < 100 ? View.VISIBLE : View.GONE);

            if (voiceMessage.isRecording()) {
                sendingHolder.recordingIndicator.setVisibility(View.VISIBLE);
                sendingHolder.recordingIndicator.setBackgroundResource(R.drawable.chat_recording_indicator_bg);
                if (recordingAnimator.isRunning()) recordingAnimator.cancel();
                // One animator is shared by every row, and each recording bind replaces its update
                // listener. Cancelling first makes start() run the pulse from the beginning
                // instead of being a no-op on a running animator.
                recordingAnimator.removeAllUpdateListeners();
                animatedIndicator = sendingHolder.recordingIndicator;
                recordingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The value moves between 0.35 and 0, so the indicator pulses between
                        // faint and invisible.
                        float alpha = (float) animation.getAnimatedValue();
                        // The listener writes to the holder captured at bind time. This is why
                        // animatedIndicator is updated here as well.
                        sendingHolder.recordingIndicator.setAlpha(alpha);
                    }
                });
                recordingAnimator.start();
            } else {
                // Because the animator is shared, a non-recording self voice row cancels the pulse
                // only if it is the row being animated.
                if (recordingAnimator.isRunning() && animatedIndicator == sendingHolder.recordingIndicator) recordingAnimator.cancel();
                sendingHolder.recordingIndicator.setVisibility(View.GONE);
            }
        } else {
            // Received voice rows show an unread dot until the message is marked as played.
            holder.unreadDot.setVisibility(((VoiceMessage) message).isPlayed() ? View.GONE : View.VISIBLE);
        }

        // Own rows get 21dp on the left and 27dp on the right, and received rows get the reverse.
        boolean selfMsg = message.isSelf();
        int padding1 = UiUtils.dpToPx(context, 21);
        int padding2 = UiUtils.dpToPx(context, 27);
        holder.durationText.setPadding(selfMsg ? padding1 : padding2, holder.durationText.getPaddingTop(),
                selfMsg ? padding2 : padding1, holder.durationText.getPaddingBottom());

        // A clip still being recorded shows no duration and no speaker icon, only the 80dp minimum
        // width.
        if (voiceMessage.isRecording()) {
            holder.durationText.setText("");
            holder.durationText.setMinimumWidth(UiUtils.dpToPx(context, 80));
            holder.durationText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // Milliseconds are rounded up to whole seconds, so 1,200 ms shows as 2" and 0 ms shows
            // as 0".
            int duration = (int) Math.ceil(voiceMessage.getDuration() / 1000.0);
            holder.durationText.setText(duration + "\"");

            int minWidth = UiUtils.dpToPx(context, 80);
            int maxWidth = UiUtils.dpToPx(context, 232);
            // Width grows linearly from 80dp toward 232dp over 60 s. A 30 s clip gives 80 + 0.5 ×
            // 152 = 156dp. Clips of 60 s or longer are capped at 232dp.
            holder.durationText.setMinimumWidth((int) (minWidth + (Math.min(duration, 60) / 60f) * (maxWidth - minWidth)));

            Drawable drawable;
            if (selfMsg) {
                drawable = context.getResources().getDrawable(voiceMessage.isPlaying() ?
                        R.drawable.chat_voice_right_playing : R.drawable.chat_voice_right);
                holder.durationText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                drawable = context.getResources().getDrawable(voiceMessage.isPlaying() ?
                        R.drawable.chat_voice_left_playing : R.drawable.chat_voice_left);
                holder.durationText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            // A playing drawable only animates once start() is called. A static drawable skips
            // this step.
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        }

        loadAvatar(selfMsg ? currentUser : message.getUser(), holder.avatar);
    }

    /**
     * Fades from 0.35 to 0 over one second and then back, looping without end, so each full pulse
     * takes two seconds. The animator is configured here but is started only by a recording bind.
     */
    private void initAnimator() {
        recordingAnimator = ValueAnimator.ofFloat(0.35f, 0f);
        recordingAnimator.setRepeatMode(ValueAnimator.REVERSE);
        recordingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        recordingAnimator.setDuration(1000);
    }

    /**
     * Does nothing when the file at the stored path already exists and is non-empty. Otherwise it
     * builds a cache path from the owner id and the URL, stores it on the message and saves it
     * with MessageDb. A download is queued only if that cache file is also missing or empty.
     */
    private void downloadVoice(VoiceMessage voiceMessage) {
        if (voiceMessage == null) return;
        File sound = new File(voiceMessage.getFilePath());
        if (!sound.exists() || sound.length() <= 0) {
            // Group messages are cached under the group's id, and others under the sender's jid.
            String ownerImId = voiceMessage.isGroupMessage() ? voiceMessage.getGroup().getId() : voiceMessage.getUser().getJid();
            String cacheDir = StoragePaths.getVoiceDir(ownerImId);
            String filePath = CacheManager.cacheFileName(cacheDir, voiceMessage.getUrl());
            sound = new File(filePath);
            // The message is updated and saved before the download finishes. After that, the bind
            // path points at the file the queue will write.
            voiceMessage.setFilePath(filePath);
            MessageDb.updateMessage(context, voiceMessage);

            if (!sound.exists() || sound.length() <= 0) {
                voiceDownloader.submit(cacheDir, voiceMessage.getUrl());
            }
        }
    }

    /**
     * A null user or an empty image URL shows the default avatar. Setting one or the other every
     * time also replaces any avatar left over from a recycled row.
     */
    private void loadAvatar(User user, ImageView imageView) {
        if (user != null && !TextUtils.isEmpty(user.getImg_url())) {
            imageLoader.loadSmallImage(user.getImg_url(), imageView);
        } else {
            imageView.setImageResource(R.drawable.default_user_avatar);
        }
    }

    /**
     * Returns null only when there is no data. Otherwise it indexes the list directly, so a
     * position out of range throws from ArrayList.get.
     */
    public Message getMessage(int position) {
        if (getDataCount() > 0) {
            return (Message) messages.get(position);
        }
        return null;
    }

    /**
     * The host gets the tapped view along with the message, which lets it tell a fail-icon tap
     * from a row tap.
     */
    public interface OnMessageClickListener {
        void onMessageClick(View view, Message msg);
    }

    /**
     * Called from long-press handlers. Some handlers consume the press and others let the tap run
     * too.
     */
    public interface OnMessageLongClickListener {
        void onMessageLongClick(View view, Message msg);
    }

    /**
     * Base holder for received text rows. It looks up its child views once, when the holder is
     * created.
     */
    class TextViewHolder extends FoldableViewHolder {
        View rootView;
        ImageView avatar;
        CTTextView timeText;
        EmojiTextView contentText;

        public TextViewHolder(View view) {
            super(view);
            rootView = view;
            contentText = (EmojiTextView) findCachedView(R.id.content_view);
            timeText = (CTTextView) findCachedView(R.id.time_text);
            avatar = (ImageView) findCachedView(R.id.avatar);
        }
    }

    /**
     * Holder for own text rows. It adds the fail icon and progress bar found only in the
     * right-side layout.
     */
    class SendingTextViewHolder extends TextViewHolder {
        ImageView failIcon;
        ProgressBar progressBar;

        public SendingTextViewHolder(View view) {
            super(view);
            failIcon = (ImageView) findCachedView(R.id.fail_icon);
            progressBar = (ProgressBar) findCachedView(R.id.progressbar);
        }
    }

    /**
     * unreadDot is used only for received rows. Own rows show recording and send state instead.
     */
    class VoiceViewHolder extends FoldableViewHolder {
        View rootView;
        ImageView avatar;
        ImageView unreadDot;
        CTTextView timeText;
        CTTextView durationText;

        public VoiceViewHolder(View view) {
            super(view);
            rootView = view;
            unreadDot = (ImageView) findCachedView(R.id.unread_tag);
            durationText = (CTTextView) findCachedView(R.id.duration_text);
            timeText = (CTTextView) findCachedView(R.id.time_text);
            avatar = (ImageView) findCachedView(R.id.avatar);
        }
    }

    /**
     * Holder for own voice rows. recordingIndicator is the view the shared animator fades while a
     * clip is being recorded.
     */
    class SendingVoiceViewHolder extends VoiceViewHolder {
        ImageView failIcon;
        ProgressBar progressBar;
        CTTextView recordingIndicator;

        public SendingVoiceViewHolder(View view) {
            super(view);
            failIcon = (ImageView) findCachedView(R.id.fail_icon);
            progressBar = (ProgressBar) findCachedView(R.id.progressbar);
            recordingIndicator = (CTTextView) findCachedView(R.id.recording_indicator);
        }
    }

    /**
     * Tips rows have no avatar, timestamp or send state.
     */
    class TipsViewHolder extends FoldableViewHolder {
        View rootView;
        CTTextView tipsText;

        public TipsViewHolder(View view) {
            super(view);
            rootView = view;
            tipsText = (CTTextView) findCachedView(R.id.tips_text);
        }
    }

    /**
     * Holder for update rows. titleText carries both the update text and the tap and long-press
     * handlers.
     */
    class UpdateViewHolder extends FoldableViewHolder {
        View rootView;
        ImageView avatar;
        CTTextView timeText;
        CTTextView titleText;

        public UpdateViewHolder(View view) {
            super(view);
            rootView = view;
            titleText = (CTTextView) findCachedView(R.id.title);
            timeText = (CTTextView) findCachedView(R.id.time_text);
            avatar = (ImageView) findCachedView(R.id.avatar);
        }
    }

    /**
     * contentContainer is the area that takes the long press on location rows.
     */
    class LocationViewHolder extends FoldableViewHolder {
        View rootView;
        ImageView avatar;
        CTTextView timeText;
        View contentContainer;
        CTTextView locationText;

        public LocationViewHolder(View view) {
            super(view);
            rootView = view;
            contentContainer = findCachedView(R.id.content_container);
            locationText = (CTTextView) findCachedView(R.id.loc_text);
            timeText = (CTTextView) findCachedView(R.id.time_text);
            avatar = (ImageView) findCachedView(R.id.avatar);
        }
    }

    /**
     * Holder for own location rows. It adds the fail icon and a progress bar, which is shown while
     * progress is 0 to 99.
     */
    class SendingLocationViewHolder extends LocationViewHolder {
        ImageView failIcon;
        ProgressBar progressBar;

        public SendingLocationViewHolder(View view) {
            super(view);
            failIcon = (ImageView) findCachedView(R.id.fail_icon);
            progressBar = (ProgressBar) findCachedView(R.id.progressbar);
        }
    }

    /**
     * Declared static, unlike the other holders, so it keeps no reference to the adapter.
     */
    static class CommentViewHolder extends FoldableViewHolder {
        View rootView;
        ImageView avatar;
        View linkContainer;
        CTTextView timeText;
        CTTextView commentText;
        CTTextView replyText;
        CTTextView linkTitle;

        public CommentViewHolder(View view) {
            super(view);
            rootView = view;
            commentText = (CTTextView) findCachedView(R.id.comment_text);
            linkContainer = findCachedView(R.id.link_container);
            linkTitle = (CTTextView) findCachedView(R.id.link_title);
            timeText = (CTTextView) findCachedView(R.id.time_text);
            replyText = (CTTextView) findCachedView(R.id.reply_text);
            avatar = (ImageView) findCachedView(R.id.avatar);
        }
    }

    /**
     * imageView gets both a placeholder background and the loaded bitmap. Its tag holds the image
     * source currently expected.
     */
    class ImageViewHolder extends FoldableViewHolder {
        View rootView;
        ImageView avatar;
        ImageView imageView;
        CTTextView timeText;

        public ImageViewHolder(View view) {
            super(view);
            rootView = view;
            timeText = (CTTextView) findCachedView(R.id.time_text);
            avatar = (ImageView) findCachedView(R.id.avatar);
            imageView = (ImageView) findCachedView(R.id.img);
        }
    }

    /**
     * Holder for own image rows. progressMask is a ViewGroup holding progressText, and it is shown
     * as a translucent bubble while the upload is under 100%.
     */
    class SendingImageViewHolder extends ImageViewHolder {
        ImageView failIcon;
        CTTextView progressText;
        ViewGroup progressMask;

        public SendingImageViewHolder(View view) {
            super(view);
            failIcon = (ImageView) findCachedView(R.id.fail_icon);
            progressText = (CTTextView) findCachedView(R.id.progress_text);
            progressMask = (ViewGroup) findCachedView(R.id.mask_bg);
        }
    }

}
