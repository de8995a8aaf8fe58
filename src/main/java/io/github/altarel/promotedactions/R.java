package io.github.altarel.promotedactions;

public final class R {

    private R() {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099726;
        public static final int dim56dp = 2131099760;
        public static final int dim78dp = 2131099762;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher = 2131165514;
        public static final int altarel_fab_circle = 2131165638;
        public static final int rounded_button_shadow = 2131165689;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_settings = 2131230809;

        private id() {
        }
    }

    public static final class layout {
        public static final int main_promoted_action_button = 2131361910;
        public static final int promoted_action_button = 2131361933;

        private layout() {
        }
    }

    public static final class menu {
        public static final int library_promoted_actions = 2131427328;

        private menu() {
        }
    }

    public static final class string {
        public static final int action_settings = 2131492956;
        public static final int app_name = 2131493055;
        public static final int hello_world = 2131493229;

        private string() {
        }
    }
}
