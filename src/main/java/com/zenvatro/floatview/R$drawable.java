/*
 * Constant integer IDs for three drawable resources; the private constructor prevents instances.
 */
package com.zenvatro.floatview;

public final class R$drawable {
        public static final int menu = 0x7f080197;
        public static final int yw_menu = 0x7f0801e6;
        public static final int yw_menu_bg = 0x7f0801e7;

        private R$drawable() {}
}
