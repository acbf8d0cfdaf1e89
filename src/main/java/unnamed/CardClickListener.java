/*
 * Receives a card click with the clicked view, its position and the card.
 */
package unnamed;

import android.view.View;

import com.belvilor.android.general_child.content.CardContent;

public interface CardClickListener {
    void onCardClick(View itemView, int position, CardContent.Card card);
}
