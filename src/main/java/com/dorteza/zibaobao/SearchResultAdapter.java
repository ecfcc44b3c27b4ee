/*
 * Shows CharacterPinyin search results as a list. Each row holds the characters followed by their
 * space-separated pinyin and, below that, the alternative pinyin text. Recycled rows are reused
 * through a ViewHolder stored as the view's tag.
 */
package com.dorteza.zibaobao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter for searched characters
 */
public class SearchResultAdapter extends ArrayAdapter<CharacterPinyin> {
    private final Context context;
    private final ArrayList<CharacterPinyin> items;

    public SearchResultAdapter(Context context, ArrayList<CharacterPinyin> items) {
        // Resource id -1 is passed because getView inflates the row layout itself.
        super(context, -1, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated view gets a new holder; recycled views already carry one in
        // their tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.search_result_rowlayout, null);
            ViewHolder holder = new ViewHolder();
            holder.characterLabel = convertView.findViewById(R.id.character_label);
            holder.wordsLabel = convertView.findViewById(R.id.words_label);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        CharacterPinyin character = items.get(position);
        // Apostrophes between syllables become spaces, e.g. character "你好" with pinyin "ni'hao"
        // shows as "你好 ni hao".
        String labelText = character.getCharacter() + " " + character.getPinyin().replaceAll("'", " ");
        holder.characterLabel.setText(labelText);

        // Empty when setAltPinyin was never called, since CharacterPinyin starts it as "".
        String wordsLabelText = character.getAltPinyin();
        holder.wordsLabel.setText(wordsLabelText);

        return convertView;
    }

    static class ViewHolder {
        public TextView characterLabel;
        public TextView wordsLabel;
    }
}
