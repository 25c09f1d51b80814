#!/bin/bash
# Starts the app the way Android starts it, with Robolectric as the host: through build/test.sh (which starts
# the backend replacement), runs only src/test/java/com/valrorio/baitu/StartApp.java, the launcher that prints
# the activity that shows, its visible texts and the path of a PNG of the screen.
exec bash "$(dirname "$0")/test.sh" -q -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
