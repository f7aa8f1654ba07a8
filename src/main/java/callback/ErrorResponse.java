package callback;

/**
 * Answer of a pick dialog (RoomSelectDialogFragment): the picked item, or null when the user chose
 * "no room".
 */
public interface ErrorResponse<T> {
    void onRoomSelected(T item);
}
