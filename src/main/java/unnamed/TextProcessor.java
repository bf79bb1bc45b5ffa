/*
 * Passes strings through a shared static list of transformers, applying each in list order to the
 * previous one's output, with the same extras.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class TextProcessor {


    /**
     * A public mutable list; transformers added here apply to every later call.
     */
    public static List<TextTransformer> processors = new ArrayList<TextTransformer>(){{

        add(new TextPlaceholderProcessor());
    }};


    public static String applyProcessors(String text, Bundle extras){
        if(text == null) return null;

        String result = text;
        for (TextTransformer p: processors) {
            result = p.process(result, extras);
        }

        return result;
    }

    public interface StringConsumer{

        void onProcessed(String processed);
    }


    /**
     * A null or empty list, or a null consumer, does nothing; a null element reaches the consumer
     * as null.
     */
    public static void processAll(List<String> list, Bundle extras, StringConsumer inserter){

        if(list == null || list.isEmpty() || inserter == null) return;

        for(String text : list){

            inserter.onProcessed(applyProcessors(text, extras));
        }

    }
}
