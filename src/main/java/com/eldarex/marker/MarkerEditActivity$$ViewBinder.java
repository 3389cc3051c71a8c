/*
 * Connects the marker editor's widget fields to views in a layout and then disconnects them. bind
 * looks up each view by its resource id with findRequiredView, casts it to the field's declared
 * type with castView, and stores it on the target. unbind sets the same fields back to null. Both
 * methods cover the same 23 fields, so a field added to one must also be added to the other. Each
 * quoted "field '…'" string describes the field in the finder's error messages.
 */
package com.eldarex.marker;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.eldarex.ExpandableHeightListView;
import com.eldarex.R;

// Generated code from Butter Knife. Do not modify!
public class MarkerEditActivity$$ViewBinder<T extends MarkerEditActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when the id is not found under source, so every id here must exist in
   * the layout that was inflated before bind runs. The single view local is reused for each lookup
   * and is then assigned to its field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Several ids do not match their field names: spinnerTab1Group fills spinnerMarker, and
    // markerDialogTab1MarkerImage fills imgIcon. Match entries by id, not by name.
    view = finder.findRequiredView(source, R.id.spinnerTab1Group, "field 'spinnerMarker'");
    target.spinnerMarker = finder.castView(view, R.id.spinnerTab1Group, "field 'spinnerMarker'");
    view = finder.findRequiredView(source, R.id.spinnerTab1P2w, "field 'spinnerP2w'");
    target.spinnerP2w = finder.castView(view, R.id.spinnerTab1P2w, "field 'spinnerP2w'");
    view = finder.findRequiredView(source, R.id.markerDialogTab1MarkerImage, "field 'imgIcon'");
    target.imgIcon = finder.castView(view, R.id.markerDialogTab1MarkerImage, "field 'imgIcon'");
    view = finder.findRequiredView(source, R.id.markerDialogTab1ValueCurrency, "field 'currencyTextView'");
    target.currencyTextView = finder.castView(view, R.id.markerDialogTab1ValueCurrency, "field 'currencyTextView'");
    view = finder.findRequiredView(source, R.id.editTextTab1Title, "field 'markertitle'");
    target.markertitle = finder.castView(view, R.id.editTextTab1Title, "field 'markertitle'");
    view = finder.findRequiredView(source, R.id.editTextTab1Desc, "field 'desc'");
    target.desc = finder.castView(view, R.id.editTextTab1Desc, "field 'desc'");
    view = finder.findRequiredView(source, R.id.editTextTab1ShortInfo, "field 'shortInfo'");
    target.shortInfo = finder.castView(view, R.id.editTextTab1ShortInfo, "field 'shortInfo'");
    view = finder.findRequiredView(source, R.id.editTextTab2Address, "field 'address'");
    target.address = finder.castView(view, R.id.editTextTab2Address, "field 'address'");
    // castView casts to the field's type, which here is the custom ExpandableHeightListView. A
    // layout element of another class under this id fails at this point rather than later.
    view = finder.findRequiredView(source, R.id.listOfContacts, "field 'listviewContacts'");
    target.listviewContacts = finder.castView(view, R.id.listOfContacts, "field 'listviewContacts'");
    view = finder.findRequiredView(source, R.id.buttonAddContact, "field 'buttonAddContact'");
    target.buttonAddContact = finder.castView(view, R.id.buttonAddContact, "field 'buttonAddContact'");
    view = finder.findRequiredView(source, R.id.btnRefreshAddress, "field 'btnRefreshAddress'");
    target.btnRefreshAddress = finder.castView(view, R.id.btnRefreshAddress, "field 'btnRefreshAddress'");
    view = finder.findRequiredView(source, R.id.buttonAddEvent, "field 'buttonAddEvent'");
    target.buttonAddEvent = finder.castView(view, R.id.buttonAddEvent, "field 'buttonAddEvent'");
    // The id buttonAddNote fills the field buttonNote, and buttonAddTask below fills buttonTask.
    view = finder.findRequiredView(source, R.id.buttonAddNote, "field 'buttonNote'");
    target.buttonNote = finder.castView(view, R.id.buttonAddNote, "field 'buttonNote'");
    view = finder.findRequiredView(source, R.id.buttonAddTask, "field 'buttonTask'");
    target.buttonTask = finder.castView(view, R.id.buttonAddTask, "field 'buttonTask'");
    // The btnmt ids fill the delete, close, save and navigation buttons. Delete, close and
    // navigation are ImageButtons and save is a plain Button, as the target declares them.
    view = finder.findRequiredView(source, R.id.btnmtdelete, "field 'buttonDeleteMarker'");
    target.buttonDeleteMarker = finder.castView(view, R.id.btnmtdelete, "field 'buttonDeleteMarker'");
    view = finder.findRequiredView(source, R.id.btnmtclose, "field 'buttonCancelMarker'");
    target.buttonCancelMarker = finder.castView(view, R.id.btnmtclose, "field 'buttonCancelMarker'");
    view = finder.findRequiredView(source, R.id.btnmtsave, "field 'buttonOkMarker'");
    target.buttonOkMarker = finder.castView(view, R.id.btnmtsave, "field 'buttonOkMarker'");
    view = finder.findRequiredView(source, R.id.btnmtNavi, "field 'buttonOpenNavigationMarker'");
    target.buttonOpenNavigationMarker = finder.castView(view, R.id.btnmtNavi, "field 'buttonOpenNavigationMarker'");
    view = finder.findRequiredView(source, R.id.listOfEvents, "field 'listviewEvents'");
    target.listviewEvents = finder.castView(view, R.id.listOfEvents, "field 'listviewEvents'");
    view = finder.findRequiredView(source, R.id.listOfTasks, "field 'listviewTasks'");
    target.listviewTasks = finder.castView(view, R.id.listOfTasks, "field 'listviewTasks'");
    view = finder.findRequiredView(source, R.id.listOfNotes, "field 'listviewNotes'");
    target.listviewNotes = finder.castView(view, R.id.listOfNotes, "field 'listviewNotes'");
    // md_created_at and md_updated_at are the two TextViews for the marker's timestamps.
    view = finder.findRequiredView(source, R.id.md_created_at, "field 'tvCreatedAt'");
    target.tvCreatedAt = finder.castView(view, R.id.md_created_at, "field 'tvCreatedAt'");
    view = finder.findRequiredView(source, R.id.md_updated_at, "field 'tvUpdatedAt'");
    target.tvUpdatedAt = finder.castView(view, R.id.md_updated_at, "field 'tvUpdatedAt'");
  }

  /**
   * After this runs, any code that reads these fields sees null. Callbacks that still reference
   * the views must not run after unbinding.
   */
  @Override public void unbind(T target) {
    target.spinnerMarker = null;
    target.spinnerP2w = null;
    target.imgIcon = null;
    target.currencyTextView = null;
    target.markertitle = null;
    target.desc = null;
    target.shortInfo = null;
    target.address = null;
    target.listviewContacts = null;
    target.buttonAddContact = null;
    target.btnRefreshAddress = null;
    target.buttonAddEvent = null;
    target.buttonNote = null;
    target.buttonTask = null;
    target.buttonDeleteMarker = null;
    target.buttonCancelMarker = null;
    target.buttonOkMarker = null;
    target.buttonOpenNavigationMarker = null;
    target.listviewEvents = null;
    target.listviewTasks = null;
    target.listviewNotes = null;
    target.tvCreatedAt = null;
    target.tvUpdatedAt = null;
  }
}
