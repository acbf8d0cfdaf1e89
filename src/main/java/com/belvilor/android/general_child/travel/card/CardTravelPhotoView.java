/*
 * Draws one travel photo card in the album grid and sizes it from
 * TravelPhotosActivity.getListHeight, so that two rows with their spacing fill the list.
 * setCardContent loads the photo's small image, and a tap opens the photo in a TravelPhotoDialog.
 */
package com.belvilor.android.general_child.travel.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.travel.TravelPhotosActivity;
import com.belvilor.android.general_child.ui.card.AbstractCard;

import unnamed.AvatarLoader;
import unnamed.ScreenUtils;
import unnamed.TravelPhotoDialog;

public class CardTravelPhotoView extends AbstractCard<CardContent.Card> {

    private ImageView photoImage;

    public CardTravelPhotoView(Context context, String refer) {
        super(context, refer);
        initView();
    }

    public CardTravelPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private int getCardHeight() {
        int height = TravelPhotosActivity.getListHeight(activity);
        // Four 15 dp gaps are removed before splitting the list height across two rows. A height
        // of 499 with 15 dp = 30 px gives (499 - 120) / 2 = 189.
        return (height - ScreenUtils.dp2px(activity, 15.0F) * 4) / 2;
    }

    private int getCardWidth() {
        // Gives a 4:3 landscape card: a height of 189 makes a width of 252.
        return getCardHeight() * 4 / 3;
    }

    private void initView() {
        LayoutInflater.from(activity).inflate(R.layout.list_item_travel_photo_view, this);
        photoImage = (ImageView) findViewById(R.id.iv_photo);

        View rootView = findViewById(R.id.root_view);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = getCardWidth();
        params.height = getCardHeight();
        setOnClickListener(v -> openPhoto());
    }

    private void openPhoto() {
        // Tapping a card that has no photo does nothing.
        if (card != null && card.travelPhoto != null) {
            TravelPhotoDialog photoDialog = new TravelPhotoDialog(activity, refer);
            photoDialog.showPhoto(card.travelPhoto);
        }
    }

    @Override
    public void setCardContent(CardContent.Card card, int position) {
        // A card without a photo shows the default image and opens nothing.
        if (card == null || card.travelPhoto == null) {
            this.card = card;
            this.position = position;
            photoImage.setImageResource(R.drawable.bg_default_photo);
            return;
        }
        this.card = card;
        this.position = position;
        loadCover();
    }

    private void loadCover() {
        // The same default drawable used for cards without a photo is passed to the loader with
        // the small picture address.
        AvatarLoader.display(card.travelPhoto.smallPicAddress, photoImage, R.drawable.bg_default_photo);
    }
}
