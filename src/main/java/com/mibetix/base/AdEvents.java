/*
 * Nests small interfaces for reporting view state, such as checked, visible or loaded, and for
 * receiving close and back-enable callbacks, plus an empty marker.
 */
package com.mibetix.base;

public interface AdEvents {

    interface Checkable {

        boolean isChecked();
    }


    interface Listener {

        void onClose();


        void onBackEnabled();
    }


    interface Marker {

    }


    interface StateQuery {

        Boolean isEnabled();


        Boolean isVisible();


        Boolean isExpanded();


        Boolean isSelected();


        boolean isLoaded();


        boolean isReady();
    }
}
