/*
 * Adds multi-selection to the contact list. Selected contacts are kept in a map keyed by contact
 * id, and when selectionMode is 1 each row shows a tick or plus icon for its state. Because
 * selection is keyed by id, it survives filtering and list replacement. A toggle either redraws
 * one row through its tagged holder or rebinds every row when no view is given.
 */
package com.torvalix.common.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.torvalix.common.AppResources;
import com.torvalix.common.model.Contact;
import com.torvalix.common.view.TorvalixRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectableContactAdapter extends ContactAdapter {
    private HashMap<String, Contact> selectedContacts;
    private int selectionMode;

    @Override
    protected ContactViewHolder newViewHolder(View view) {
        // Routes holder creation to the selectable type, so the holder that super.initHolder
        // returns is a SelectableViewHolder and the cast in initHolder holds.
        return this.newSelectableViewHolder(view);
    }

    public SelectableContactAdapter(int selectionMode, Activity activity, TorvalixRecyclerView recyclerView, List<Contact> contacts) {
        super(activity, recyclerView, contacts);
        this.selectionMode = selectionMode;
        this.selectedContacts = new HashMap<>();
    }

    @Override
    protected int getItemLayoutId() {
        return AppResources.Layout2.contact_tuple;
    }

    @Override
    protected BaseViewHolder initHolder(View view) {
        SelectableContactAdapter.SelectableViewHolder viewHolder = (SelectableContactAdapter.SelectableViewHolder)super.initHolder(view);
        viewHolder.checkIcon = (ImageView)view.findViewById(AppResources.Id.select);
        // In any mode other than 1 the icon is hidden, and bindContact never touches it.
        viewHolder.checkIcon.setVisibility(this.selectionMode == 1?View.VISIBLE:View.GONE);
        return viewHolder;
    }

    @Override
    protected void bindContact(ContactViewHolder viewHolder, int position, Contact contact) {
        super.bindContact(viewHolder, position, contact);
        SelectableContactAdapter.SelectableViewHolder holder = (SelectableContactAdapter.SelectableViewHolder)viewHolder;
        if(this.selectionMode == 1) {
            this.updateCheckIcon(holder, contact);
        }
    }

    private void updateCheckIcon(SelectableContactAdapter.SelectableViewHolder viewHolder, Contact contact) {
        // Membership is by id, not by object, so a different Contact instance with the same id
        // still shows as selected.
        viewHolder.checkIcon.setImageResource(this.selectedContacts.containsKey(contact.getId())?AppResources.drawable.tick_circle:AppResources.drawable.plus_circle);
    }

    protected SelectableContactAdapter.SelectableViewHolder newSelectableViewHolder(View view) {
        return new SelectableContactAdapter.SelectableViewHolder(view);
    }

    public void toggleSelectionAt(View itemView, int position) {
        if(this.selectionMode == 1) {
            // The position is read from the displayed, possibly filtered list. Toggles in other
            // modes are ignored here, though toggleSelection itself does not check the mode.
            this.toggleSelection(itemView, this.contacts.get(position));
        }

    }

    public void toggleSelection(View itemView, Contact contact) {
        if(this.selectedContacts.containsKey(contact.getId())) {
            this.selectedContacts.remove(contact.getId());
        } else {
            this.selectedContacts.put(contact.getId(), contact);
        }

        if(itemView != null) {
            // The tag is the holder set in ContactAdapter.initHolder, so only this row's icon is
            // redrawn.
            this.updateCheckIcon((SelectableViewHolder)itemView.getTag(), contact);
        } else {
            this.notifyDataSetChanged();
        }

    }

    public ArrayList<Contact> getSelectedContacts() {
        ArrayList<Contact> list = new ArrayList<>(this.selectedContacts.size());
        // The order follows the map's iteration, not the order of selection.
        for (Contact contact : this.selectedContacts.values()) {
            list.add(contact);
        }

        return list;
    }

    public void setSelectedContacts(List<Contact> contacts) {
        // Replaces the whole selection, and a later contact with a repeated id overwrites the
        // earlier one. Rows are not rebound here, so visible icons change on the next bind or
        // refresh.
        this.selectedContacts.clear();
        for (Contact contact : contacts) {
            this.selectedContacts.put(contact.getId(), contact);
        }

    }

    private static class SelectableViewHolder extends ContactViewHolder {
        private ImageView checkIcon;

        public SelectableViewHolder(View v) {
            super(v);
        }
    }
}
