/*
 * Groups two empty nested marker interfaces, TypeA and TypeB.
 */
package unnamed;

public interface TypeMarkers {

    interface TypeA {
    }

    interface TypeB {
    }

}
