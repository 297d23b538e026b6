package lannebex.mercurio.wrapper;

public class StructAntenna{

    public int m_nAntHType;			//Tipo di misura dell'antenna
    public int m_nAntModel;			//Modello dell'antenna
    /**
     * These fields are doubles despite their m_n prefix.
     */
    public double m_nAntHMis;		//Altezza di misura
    public double m_nAntRadius;		//Raggio dell'antenna
    public double m_nHCFOnPtMis;	//H.C. factor on instrument pt.
    public double m_nHCFOnBase;		//H.C. factor on base
    public double m_nAntHEff;		//Altezza effettiva
    public double m_dOffsetPrisma;

    public StructAntenna(){
        // By the encoding noted in the copy constructor, type 1 means Inclinata.
        m_nAntHType = 1;
        m_nAntModel = 1005;
        m_nAntHMis = 2.0D;
        m_nAntRadius = 0.0;
        m_nHCFOnPtMis = 0.0;
        m_nHCFOnBase = 0.0;
        m_nAntHEff = 0.0;
        m_dOffsetPrisma = 0.0;
    }


    /**
     * Copies every field one by one. A field added to the class must also be added here, or copies
     * will keep its default. A null argument throws NullPointerException.
     */
    public StructAntenna(StructAntenna anteToCopy){
        m_nAntHType     = anteToCopy.m_nAntHType;	            //0=Verticale, 1=Inclinata, 2=Equivalente
        m_nAntModel     = anteToCopy.m_nAntModel;		        //valore preso in base al database delle antenne GPS
        m_nAntHMis      = anteToCopy.m_nAntHMis;		        //Altezza di misura
        m_nAntRadius    =  anteToCopy.m_nAntRadius;		        //Raggio dell'antenna
        m_nHCFOnPtMis   = anteToCopy.m_nHCFOnPtMis;             //Altezza dal punto di misura alla base
        m_nHCFOnBase    = anteToCopy.m_nHCFOnBase;	            //Altezza dalla base alla fase media
        m_nAntHEff      = anteToCopy.m_nAntHEff;		        //Altezza efficace in base al modello di antenna
        m_dOffsetPrisma = anteToCopy.m_dOffsetPrisma;
    }

}
