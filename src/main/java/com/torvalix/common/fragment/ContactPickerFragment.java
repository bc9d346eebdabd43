/*
 * Lists one row per phone-number entry of the device contacts, so a contact with two numbers shows
 * twice, sorted in Contact's natural order. The rows are queried once, synchronously, while the
 * view is built and are handed to ContactAdapter. A tap reads the Contact at the tapped position
 * back from that same adapter, so the adapter must exist before any click arrives.
 */
package com.torvalix.common.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.common.adapter.ContactAdapter;
import com.torvalix.common.model.Contact;
import com.torvalix.common.view.TorvalixRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the phone's contacts by name. A tap picks one: the listener gets it as a JSON string
 * (Contact.toJson).
 */
public class ContactPickerFragment extends TorvalixFragment implements BaseRecyclerAdapter.OnItemClickListener {

	/**
	 * Built in inflateView and read by onItemClick to turn a position back into a Contact.
	 */
	private ContactAdapter adapter;

	public static ContactPickerFragment newInstance(Bundle args, PickListener pickListener) {
		ContactPickerFragment fragment = new ContactPickerFragment();
		// Set on the field, not kept in the arguments, so an instance the system recreates has no
		// listener until the host calls setFragmentListener.
		fragment.fragmentListener = pickListener;
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TorvalixRecyclerView recyclerView = new TorvalixRecyclerView(inflater.getContext());
		recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
		adapter = new ContactAdapter(getActivity(), recyclerView, loadContacts());
		adapter.setOnItemClickListener(this);
		adapter.attachToRecyclerView();
		return recyclerView;
	}

	private List<Contact> loadContacts() {
		List<Contact> contacts = new ArrayList<>();
		// The projection order fixes the column indexes read below: 0 is the name, 1 the number, 2
		// the contact id. No selection is given, and the order comes from the sort further down.
		Cursor cursor = getActivity().getContentResolver().query(Phone.CONTENT_URI,
				new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID}, null, null, null);
		// A null cursor leaves the list empty instead of failing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				contacts.add(new Contact(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
			}
			cursor.close();
		}
		Collections.sort(contacts);
		return contacts;
	}

	@Override
	public void onItemClick(View view, int position) {
		Contact contact = adapter.getContact(position);
		fragmentListener.onPick(Contact.toJson(contact.getName(), contact.getMsisdn(), contact.getMsisdnToShow(), contact.getId()).toString());
	}

	@Override
	public boolean onItemLongClick(View view, int position) {
		// Returning false leaves long presses unhandled.
		return false;
	}
}
