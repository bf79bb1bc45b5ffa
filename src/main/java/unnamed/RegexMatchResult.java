/*
 * A regex match result that exposes its group values and a Destructured wrapper.
 * MatchDestructuring.create builds that wrapper around a given match.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public interface RegexMatchResult {

    abstract class MatchDestructuring {
        public static Destructured create(RegexMatchResult match) {
            return new Destructured(match);
        }
    }

    List getGroupValues();

    Destructured getDestructured();

    final class Destructured {
        public final RegexMatchResult match;

        public Destructured(RegexMatchResult match) {
            // Throws if match is null, so getMatch never returns null.
            Intrinsics.checkNotNullParameter(match, "match");
            this.match = match;
        }

        public final RegexMatchResult getMatch() {
            return this.match;
        }
    }
}
