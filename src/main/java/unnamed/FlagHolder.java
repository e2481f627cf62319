/*
 * Mutable boolean box, so several pieces of code can share and change one flag.
 */
package unnamed;

public final class FlagHolder{
        public boolean value = false;

        public FlagHolder(boolean initialValue) {
            this.value = initialValue;
        }
    }
