/*
 * Callbacks from the close target as drags show, hide or enter it.
 */
package common.media.base.floating;

public interface TrashViewListener {
    void onTrashAnimationStarted(int tag);

    void onTrashAnimationEnded(int tag);

    void onUpdateTrashIcon();
}
