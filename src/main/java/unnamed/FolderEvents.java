/*
 * Declares no members of its own; it only extends BaseEvents.
 */
package unnamed;

public interface FolderEvents extends BaseEvents {
}
