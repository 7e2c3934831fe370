/*
 * Builds a SOAP 1.1 request for a named web method, sends it over HTTP to one fixed endpoint and
 * hands back the response body as a SoapObject. Parameters are passed as two parallel arrays of
 * tag names and values, paired by index. Every failure during the call or while reading the
 * response ends in the same null result, so callers must check for null before reading properties.
 */
package com.dalmeto.DataLayer;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ManejadorWebServices {
    private static String    vnstrNAMESPACE                   = "http://tempuri.org/";                                                                                                     // Namespace definido en el WebService
    private static String    vnstrURLWebServices              = "http://files.example/WINPHONSERV/WEBSERVICES/WSVCONVERTIDORARCHIVOS.ASMX";                                                     // URL para invocar al WebService
	
    /**
     * Pairs vastrNombreTags[i] with vaobjParametros[i] for each index of the value array. The tag
     * array must be at least as long, or the loop throws ArrayIndexOutOfBoundsException before any
     * request is sent, outside the try below.
     */
    public SoapObject Listar(String vnstrNombreMetodo, String[] vastrNombreTags, Object[] vaobjParametros)
    {       
        SoapObject  onsoaConsulta = new SoapObject(vnstrNAMESPACE, vnstrNombreMetodo);                                  // Invocación del WebService
        int         vnintCuenta;
         SoapObject onsoaResultadosConsulta;
        
        for (vnintCuenta = 0; vnintCuenta < vaobjParametros.length; vnintCuenta++)
        {
            onsoaConsulta.addProperty(vastrNombreTags[vnintCuenta], vaobjParametros[vnintCuenta]);                      // Estabelce los parametros del WebService                       
        }
        
        SoapSerializationEnvelope   Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
       
        // With dotNet set, ksoap2 writes the parameters the way ASP.NET services expect to read
        // them.
        Envelope.dotNet = true;
        
        Envelope.setOutputSoapObject(onsoaConsulta);
                
		// The second argument is the timeout in milliseconds: 600000 ms is 10 minutes, long enough
		// for a slow conversion call to answer.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(vnstrURLWebServices, 600000);

        // The SOAPAction sent is the namespace followed directly by the method name, so the
        // namespace must end with a slash.
        try
        {           
            // invoke web service                       
            androidHttpTransport.call(vnstrNAMESPACE + vnstrNombreMetodo, Envelope);
           
            // Any body that is not a SoapObject makes this cast throw, and the catch below turns
            // that into a null result too.
            onsoaResultadosConsulta = (SoapObject) Envelope.bodyIn;


        }
        catch (Exception onexcError)
        {
            Log.e("Error al consumir el servicio: ", onexcError.getMessage());

            onexcError.printStackTrace();

            // Network errors, server errors and a bad cast all reach the caller the same way, as
            // null.
            onsoaResultadosConsulta = null;
        }
        
        return onsoaResultadosConsulta;
	}

}
