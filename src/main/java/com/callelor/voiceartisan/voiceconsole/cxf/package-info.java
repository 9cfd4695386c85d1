/**
 * Sets the default XML namespace for every JAXB-bound type in this package.
 */
@XmlSchema(namespace = "http://service.web.voiceconsole.callelor.com/")
package com.callelor.voiceartisan.voiceconsole.cxf;

import javax.xml.bind.annotation.XmlSchema;
