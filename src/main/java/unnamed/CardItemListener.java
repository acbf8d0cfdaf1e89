/*
 * Receives a card item click with the view, its position and the card.
 */
package unnamed;

import android.view.View;

import com.belvilor.android.general_child.content.CardContent;

public interface CardItemListener {
    void onCardItemClick(View v, int pos, CardContent.Card card);
}
