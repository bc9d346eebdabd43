/*
 * Shows contacts with an initial badge, a name and an optional number, and filters them on a
 * background AsyncTask by matching the query at the start of any word in the name. allContacts
 * holds the full list and contacts holds the list on screen. filter picks which list to search;
 * FilterTask builds a new list plus match offsets, then on the main thread stores the offsets on
 * each Contact and swaps the list in. filterText holds the last query whose results were applied,
 * and it drives both the narrowing shortcut and the name highlighting. Subclasses change the row
 * layout and holder type through getItemLayoutId and newViewHolder.
 */
package com.torvalix.common.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvalix.common.AppResources;
import com.torvalix.common.Logger;
import com.torvalix.common.model.Contact;
import com.torvalix.common.view.TorvalixRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ContactAdapter extends BaseRecyclerAdapter {
    protected List<Contact> contacts;
    private FilterTask filterTask;
    private String filterText;
    protected List<Contact> allContacts;
    protected int itemLayoutId;
    protected Activity activity;
    private int[] avatarColors;

    public ContactAdapter(Activity activity, TorvalixRecyclerView recyclerView, List<Contact> contacts) {
        super(recyclerView);
        this.filterText = "";
        // Both lists start as the same object and only differ once a filter result is applied.
        this.initAdapter(activity, contacts);
    }

    protected void initAdapter(Activity activity, List<Contact> contacts) {
        this.contacts = contacts;
        this.allContacts = contacts;
        this.activity = activity;
        // Runs from the constructor, so a subclass override of getItemLayoutId runs before that
        // subclass's own fields are set.
        this.itemLayoutId = this.getItemLayoutId();
        this.avatarColors = activity.getResources().getIntArray(AppResources.array.contactBackgroundColors);
    }

    protected BaseViewHolder initHolder(View view) {
        final ContactViewHolder viewHolder = this.newViewHolder(view);
        viewHolder.alphabetView = (TextView)view.findViewById(AppResources.Id.alphabet);
        // The color is picked once per holder, not per contact, so it follows the recycled view to
        // whatever row it shows next. mutate() gives this view its own drawable state, so setting
        // the color does not recolor other rows that share the same background resource.
        int color = this.avatarColors[(int)(Math.random() * this.avatarColors.length)];
        ((GradientDrawable) viewHolder.alphabetView.getBackground()).mutate();
        ((GradientDrawable) viewHolder.alphabetView.getBackground()).setColor(color);
        viewHolder.nameView = (TextView)view.findViewById(AppResources.Id.name);
        viewHolder.phoneView = (TextView)view.findViewById(AppResources.Id.phone_number);
        // The view is always tagged with its holder, whether or not a click listener exists;
        // SelectableContactAdapter reads this tag.
        view.setTag(viewHolder);
        return viewHolder;
    }

    protected View inflateItemView() {
        // Inflates against the RecyclerView to get layout params but does not attach; RecyclerView
        // adds the view itself.
        return LayoutInflater.from(this.activity).inflate(this.itemLayoutId, this.recyclerView, false);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are positions, so an id names a slot in the current list, not a contact.
        return pos;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return this.initHolder(this.inflateItemView());
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, int position) {
        ContactViewHolder contactHolder = (ContactViewHolder)holder;
        Contact contact = this.contacts.get(position);
        this.bindContact(contactHolder, position, contact);
    }

    @Override
    public int getDataCount() {
        return this.contacts.size();
    }

    public Contact getContact(int position) {
        return this.contacts.get(position);
    }

    protected void bindContact(ContactViewHolder viewHolder, int position, Contact contact) {
        if(TextUtils.isEmpty(this.filterText)) {
            viewHolder.nameView.setText(contact.getName());
        } else {
            SpannableString str = new SpannableString(contact.getName());
            int highlightColor = ContextCompat.getColor(this.activity, AppResources.color.text_selection_blue);
            ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
            // The highlight covers filterText.length() characters from the stored match offset.
            // Example: for the name "Mary Jones" and the filter "jo", the word boundary before J
            // gives matchStart 5, so characters 5 to 7 get the highlight color.
            str.setSpan(span, contact.matchStart, contact.matchStart + this.filterText.length(), 33);
            viewHolder.nameView.setText(str);
        }

        // The number row collapses entirely when there is no number to show.
        if(TextUtils.isEmpty(contact.getMsisdnToShow())) {
            viewHolder.phoneView.setVisibility(View.GONE);
        } else {
            viewHolder.phoneView.setVisibility(View.VISIBLE);
            viewHolder.phoneView.setText(contact.getMsisdnToShow());
        }

        viewHolder.alphabetView.setText(contact.getSectionLetter());
    }

    protected int getItemLayoutId() {
        return AppResources.Layout2.contact_tuple;
    }

    protected ContactViewHolder newViewHolder(View view) {
        return new ContactViewHolder(view);
    }

    public void setContacts(List<Contact> contacts) {
        this.allContacts = contacts;
        // Reruns the current filter against the new full list. Because the query equals
        // filterText, filter takes the full-list branch; with an empty filter the new list is
        // shown directly.
        this.filter(this.filterText);
    }

    public void setFilteredContacts(List<Contact> contacts) {
        this.contacts = contacts;
        // refresh updates the empty view and rebinds every row.
        this.refresh();
    }

    public void filter(String query) {
        if(this.filterTask != null) {
            // A cancelled AsyncTask does not deliver onPostExecute, so results for an outdated
            // query are dropped.
            this.filterTask.cancel(true);
        }

        if(TextUtils.isEmpty(query)) {
            // Clearing the filter takes effect at once on the calling thread, with no task.
            this.filterText = "";
            this.setFilteredContacts(this.allContacts);
        } else {
            // a longer query can be narrowed down from the current results
            if(query.startsWith(this.filterText) && !query.equals(this.filterText)) {
                // Example: with filterText "jo" and query "joh", every match for "joh" also
                // matches "jo", so only the current results are searched. A query of "ja", or a
                // repeat of "jo", searches allContacts. filterText is stored in lower case, so the
                // prefix check compares against that form.
                this.filterTask = new FilterTask(this.contacts, query);
                this.filterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                Logger.log("contactAdapter", "query on filtered data");
            } else {
                this.filterTask = new FilterTask(this.allContacts, query);
                this.filterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                Logger.log("contactAdapter", "query on original data");
            }

        }
    }

    public static class ContactViewHolder extends BaseViewHolder {
        public TextView alphabetView;
        public TextView nameView;
        public TextView phoneView;

        public ContactViewHolder(View v) {
            super(v);
        }
    }

    private class FilterTask extends AsyncTask<Void, Void, List<Contact>> {
        private String query;
        private List<Contact> sourceContacts;
        /**
         * Offsets are added in the same order as the matching contacts, so index i belongs to the
         * i-th result.
         */
        private List<Integer> matchStarts = new ArrayList<>();

        FilterTask(List<Contact> sourceContacts, String query) {
            this.sourceContacts = sourceContacts;
            // Lower-casing here also fixes the form that is later stored in filterText.
            this.query = query.toLowerCase();
        }

        protected List<Contact> filterContacts(Void... params) {
            List<Contact> filteredContacts = new ArrayList<>();

            // Pattern.quote makes any regex characters in the query literal, and \b anchors the
            // match at a word start. For example, "jo" matches "Mary Jones" but not "Major".
            try {
                // case-insensitive match at the start of any word of the name
                Pattern pattern = Pattern.compile("\\b" + Pattern.quote(this.query), 2);
                for (Contact contact : this.sourceContacts) {
                    // Checked for each contact, so a cancelled task stops scanning early.
                    if (ContactAdapter.FilterTask.this.isCancelled()) {
                        break;
                    }
                    // Contacts without a name are never included.
                    if (!TextUtils.isEmpty(contact.getName())) {
                        Matcher matcher = pattern.matcher(contact.getName());
                        if (matcher.find()) {
                            this.matchStarts.add(matcher.start());
                            filteredContacts.add(contact);
                        }
                    }
                }
                return filteredContacts;
            } catch (PatternSyntaxException ex) {
                ex.printStackTrace();
                // A null result tells publishResults to keep the current list and filterText.
                return null;
            }
        }

        protected void publishResults(List<Contact> result) {
            super.onPostExecute(result);
            if(result != null) {
                // filterText changes only when results arrive on the main thread, so a task still
                // running does not affect the next prefix check.
                ContactAdapter.this.filterText = this.query;
                for (int i = 0; i < result.size(); i++) {
                    // Offsets are written onto the shared Contact objects, so the same instances
                    // in allContacts carry the latest offset.
                    result.get(i).matchStart = this.matchStarts.get(i);
                }
                ContactAdapter.this.setFilteredContacts(result);
            }
        }

        @Override
        protected List<Contact> doInBackground(Void... params) {
            return this.filterContacts(params);
        }

        @Override
        protected void onPostExecute(List<Contact> result) {
            this.publishResults(result);
        }
    }
}
