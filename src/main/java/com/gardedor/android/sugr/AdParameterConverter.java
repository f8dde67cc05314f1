package com.gardedor.android.sugr;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

class AdParameterConverter implements Converter<AdParameters> {
    
	@Override
    public void write(OutputNode node, AdParameters parameters) throws Exception {
		// Not implemented
	}
	
	// We need to make a conditional deserialization based on xmlEncoded attribute. If it is true then value of the AdParameters element is treated as xml fragment that we deserialize in a key->value map. Otherwise we parse it as a query string into a key->value map.
	@Override
    public AdParameters read(InputNode node) throws Exception {
        
        InputNode encodedAttribute = node.getAttribute("xmlEncoded");
        AdParameters adParams = new AdParameters();
        
        // A missing attribute, or any value other than "true" in any letter case, selects
        // query-string parsing of the element text.
        if (encodedAttribute == null || Boolean.parseBoolean(encodedAttribute.getValue()) == Boolean.FALSE) {
            adParams.map = getQueryMap(node.getValue());
        }
        else {
            
            Map<String, String> map = new HashMap<String, String>();
            
            // iterate through child nodes
            InputNode paramNode;
            // Each child element becomes one entry. A repeated child name keeps the last value.
            while ((paramNode = node.getNext()) != null) {
                map.put(paramNode.getName(), paramNode.getValue());
            }
            
            adParams.map = map;
        }
        
        return adParams;
    }

    // Utility method to split a string into a map of keys and values
	private static Map<String, String> getQueryMap(String query) {
		String[] params = query.split("&");
		Map<String, String> map = new HashMap<String, String>();
		for (String param : params) {
			// A pair without a non-empty value is dropped, so "a=&b=2" yields only b=2. Text after
			// a second "=" is not kept, and nothing is URL-decoded.
			String[] pair = param.split("=");
			if (pair != null && pair.length >= 2) {
				String key = pair[0];
				String value = pair[1];
				map.put(key, value);
			}
		}
		return map;
	}
}
